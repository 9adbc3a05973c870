/*
 * Manages the bookshelf: reading, renaming and deleting the stored CollectBook rows, syncing them
 * with the server's shelf, and uploading or downloading reading positions. syncShelf runs
 * loadRemoteShelf on the TaskExecutor, which merges the server shelf when a user is logged in and
 * refreshes details otherwise, then shows the stored books. The AppStore flag is shared state:
 * while set, the next shelf fetch asks the server to skip its cache, and a sync clears it.
 * uploadBookmarks first checks the server's upload limit and then sends one bookmark per shelf
 * book, while downloadCachedBooks asks for confirmation before it stores the server's chapter per
 * book through UserSettings.
 */
package com.nornenix.ebook.app.presenter;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.display.AppStore;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.mvp.view.BookshelfView;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class BookshelfPresenter {

    private BookshelfView view;
    /**
     * Persistence helper that every shelf read, save and delete is delegated to.
     */
    private BookDao store;
    private AsyncTask<Void, Void, Void> uploadTask;
    private AsyncTask<Void, Void, Void> downloadTask;

    public BookshelfPresenter(BookshelfView view) {
        this.store = new BookDao();
        this.view = view;
    }

    public void saveBook(Book book) {
        // The true flag is passed on to BookDao.saveBook; mergeRemoteShelf calls the same method
        // with false.
        store.saveBook(view.getContext(), book, true);
    }

    /**
     * 获取所有的书籍
     */
    public List<CollectBook> getCollectBooks() {
        return store.findAllCollectBooks();
    }

    public List<CollectBook> getLocalBooks() {
        return store.findLocalBooks();
    }

    /**
     * 重命名
     * @param id 书籍的id
     */
    public void renameBook(String id, String newName) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // The new name is written to both the shelf row and every TaskInfo row for the same book
        // id, so both tables show the same name.
        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", id);

        ContentValues taskValues = new ContentValues();
        taskValues.put("name", newName);
        DataSupport.updateAll(TaskInfo.class, taskValues, "bookId = ?", id);
    }

    public boolean removeBooks(String[] ids) {
        return store.deleteBooks(view.getContext(), ids);
    }

    public void deleteBooks(String[] ids) {
        store.deleteBookRecords(ids);
    }

    /**
     * Shelf mode values 0 and 1 set grid mode to true; values of 2 or more set it to false.
     */
    public void updateShelfMode() {
        int shelfMode = UserSettings.getInstance().getShelfMode();
        view.setGridMode(shelfMode < 2);
    }

    public void loadShelf() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the TaskExecutor thread, and the view is handed the result
                // from that same thread.
                view.showShelf(store.findAllCollectBooks());
            }
        });
    }

    public String getCachedChapter(String bookId) {
        return store.findCachedChapter(bookId);
    }

    /**
     * With sync true, a progress dialog is shown around the work and loadRemoteShelf takes its
     * start branch. With sync false the progress dialog is skipped, and the details refresh runs
     * after any merge.
     */
    public void syncShelf(final boolean sync) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (sync) {
                    view.showProgress(ResourceUtils.getString(R.string.main_bookshelf_sysc_book));
                }
                loadRemoteShelf(sync);
                List<CollectBook> books = store.findAllCollectBooks();
                view.showShelf(books, sync);
                // Clearing the flag makes later shelf fetches in mergeRemoteShelf go out without
                // the cache=no parameter until something sets it again.
                AppStore.getInstance().setEnabled(false);
                if (sync) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * The two steps are independent: a merge needs a login, and a details refresh needs start to
     * be false. For example, a logged-out call with start false only refreshes, and a logged-in
     * call with start true only merges.
     */
    public void loadRemoteShelf(boolean start) {
        // 登录了才去加载收藏的书籍
        if (UserManager.getInstance().isLogin()) {
            mergeRemoteShelf(start);
        }
        if (!start) {
            refreshBookDetails();
        }
    }

    private void refreshBookDetails() {
        // Selects rows stored with an empty loginName, which mergeRemoteShelf never writes because
        // it always sets loginName from UserManager.
        List<CollectBook> localBooks = DataSupport.where("loginName = ?", "").find(CollectBook.class);
        if (localBooks != null && localBooks.size() != 0) {
            for (CollectBook book : localBooks) {
                // Books whose file type marks them as local are skipped entirely: no request and
                // no delete.
                if (!book.isLocalBook(book.getFileType())) {
                    // 获取最新的更新时间
                    try {
                        JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookInfoUrl(book.getCollectId()), true, false, true);
                        if (json != null) {
                            Book data = GsonDataHelper.formBook(json);
                            ContentValues values = new ContentValues();
                            // Empty name or image values from the server are left out, so the
                            // stored ones are kept rather than overwritten with blanks.
                            if (!TextUtils.isEmpty(data.getName())) {
                                values.put("name", data.getName());
                            }
                            if (!TextUtils.isEmpty(data.getImg())) {
                                values.put("icon", data.getImg());
                            }
                            // for login
                            values.put("loginName", UserManager.getInstance().getLoginName());
                            try {
                                String lastChapterId = book.getLastCapterId();
                                String newChapterId = data.getLastChapterId();
                                // Example: stored id "100" and server id "105" mark the book new
                                // and copy the chapter name and time. A server id equal to the
                                // stored one, or an empty one, leaves the chapter fields
                                // untouched, and only name, icon and loginName are written.
                                if (!TextUtils.isEmpty(newChapterId) && !newChapterId.equals(lastChapterId)) { // 若为空，则该改书源没提供最新章节
                                    values.put("lastCapterId", data.getLastChapterId());
                                    values.put("lastCapterName", data.getLastChapter());
                                    values.put("isNew", true);
                                    String lastUpdateTime = data.getLastTime();
                                    // Falls back to the general update time when the server gives
                                    // no last time.
                                    if (TextUtils.isEmpty(lastUpdateTime)) {
                                        lastUpdateTime = data.getUpdateTime();
                                    }
                                    values.put("lastUpdateTime", lastUpdateTime);
                                }
                                // The update is matched by the id parsed from the response, not by
                                // the shelf row's own collectId.
                                DataSupport.updateAll(CollectBook.class, values, "collectId = ?", data.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This delete runs for every non-local book once its update attempt ends,
                    // including when the request failed or threw.
                    if (store != null && view != null) {
                        store.deleteBook(view.getContext(), book.getCollectId());
                    }
                }
            }
        }
    }

    private void mergeRemoteShelf(boolean start) {
        Map<String, String> params = new HashMap<>();
        // While the AppStore flag is set, the request adds cache=no; syncShelf clears the flag
        // after each sync.
        if (AppStore.getInstance().isEnabled()) {
            params.put("cache", "no");
        }
        try {
            JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookshelfUrl(), params);
            // A null response throws here, and the outer catch swallows it, so the merge does
            // nothing.
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                List<Book> bookList = GsonDataHelper.formClassListToBook(array);
                if (bookList != null && bookList.size() > 0) { // 更新收藏的书籍
                    // The event is posted at most once while the checked flag stays set, and only
                    // when the server shelf has at least one book.
                    if (!ResourceUtils.isShelfEmptyChecked()) {
                        ResourceUtils.setShelfEmptyChecked(true);
                        EventMessage<String> message = new EventMessage<>();
                        message.setData("CHECK_SHELF_BOOK_EMPTY_KEY");
                        EventBus.getDefault().post(message);
                    }
                    // The start branch only stamps the login name on books already stored and
                    // inserts the missing ones. Name, icon and chapter data of existing rows are
                    // not touched here.
                    if (start) {
                        try {
                            List<CollectBook> addBooks = new ArrayList<>();
                            for (Book book : bookList) {
                                CollectBook oldBook = DataSupport.where("collectId = ?", book.getId()).findFirst(CollectBook.class);
                                if (oldBook != null) {
                                    ContentValues values = new ContentValues();
                                    // for login
                                    values.put("loginName", UserManager.getInstance().getLoginName());
                                    DataSupport.updateAll(CollectBook.class, values, "collectId = ?", book.getId());
                                } else {
                                    // New rows are built from the server book with its first
                                    // chapter as the starting chapter, then collected so they can
                                    // be written in one saveAll.
                                    CollectBook collectBook = ResourceUtils.createCollectBook(book, 1, UserManager.getInstance().getLoginName(), book.getFirstChapterId(), "");
                                    addBooks.add(collectBook);
                                }
                            }
                            // If any lookup in the loop throws, the catch skips this saveAll, so
                            // none of the rows collected so far are inserted.
                            DataSupport.saveAll(addBooks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            for (Book book : bookList) {
                                // The login is checked again for each book, and the loop stops at
                                // the first book seen after a logout.
                                if (UserManager.getInstance().isLogin()) {
                                    CollectBook oldBook = DataSupport.where("collectId = ?", book.getId()).findFirst(CollectBook.class);
                                    if (oldBook != null) {
                                        ContentValues values = new ContentValues();
                                        values.put("name", book.getName());
                                        values.put("icon", book.getImg());
                                        // for login
                                        values.put("loginName", UserManager.getInstance().getLoginName());
                                        // 添加书籍之后判断是否有更新，如果有更新，更新书籍的最新章节名称
                                        try {
                                            String lastChapterId = oldBook.getLastCapterId();
                                            String newChapterId = book.getLastChapterId();
                                            // If the stored chapter id is null, this throws and
                                            // the catch skips the whole update for that book,
                                            // including name, icon and loginName.
                                            if (!lastChapterId.equals(newChapterId)) {
                                                values.put("lastCapterId", book.getLastChapterId());
                                                values.put("lastCapterName", book.getLastChapter());
                                                values.put("isNew", true);
                                                String lastUpdateTime = book.getLastTime();
                                                if (TextUtils.isEmpty(lastUpdateTime)) {
                                                    lastUpdateTime = book.getUpdateTime();
                                                }
                                                values.put("lastUpdateTime", lastUpdateTime);
                                            }
                                            // The update always writes name, icon and loginName;
                                            // the chapter fields and isNew are only added when the
                                            // ids differ.
                                            DataSupport.updateAll(CollectBook.class, values, "collectId = ?", book.getId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Existing books skip the save below; only books not yet
                                        // stored reach store.saveBook.
                                        continue;
                                    }

                                    store.saveBook(view.getContext(), book, false);
                                } else {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadBookmarks() {
        try {
            // Checked once up front so that an empty shelf gets a message and no task starts; if
            // this lookup throws, the task starts anyway.
            List<CollectBook> books = store.findRemoteBooks();
            if (books == null || books.size() == 0) {
                view.showMessage(ResourceUtils.getString(R.string.upload_no_read_book));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "bookcaselimit");
                    JSONObject response = DownloadManager.fetchJson(ApiUrls.getBookActionUrlV9(), params);
                    if (response != null) {
                        // Any status other than 1 is reported as needing a login, and no bookmark
                        // is sent.
                        if (response.optInt("status") != 1) {
                            view.showMessage(ResourceUtils.getString(R.string.app_please_login_txt));
                            return null;
                        }
                        JSONObject data = response.optJSONObject("data");
                        boolean isClose = data.optBoolean("isclose");
                        boolean canUpload = data.optBoolean("canupload");
                        // A closed upload takes priority over the limit check. When uploading is
                        // not allowed, a count at or above the limit, e.g. 20 of 20, gives the
                        // limit message, and a lower count, e.g. 5 of 20, gives the wait message.
                        if (isClose) {
                            view.showMessage(ResourceUtils.getString(R.string.upload_progress_failed));
                        } else if (!canUpload) {
                            int maxCount = data.optInt("caselimit");
                            int current = data.optInt("alreadyuse");
                            if (current >= maxCount) {
                                view.showMessage(ResourceUtils.getString(R.string.upload_progress_max));
                            } else {
                                view.showMessage(ResourceUtils.getString(R.string.upload_progress_wait));
                            }
                        } else {
                            // The list is read again here, so books changed after the check in
                            // uploadBookmarks are included.
                            List<CollectBook> collectBooks = store.findRemoteBooks();
                            int total = collectBooks.size();
                            int index = 0;
                            int successCount = 0;
                            for (CollectBook book : collectBooks) {
                                // The index counts local books too, so the progress text such as
                                // "3 / 10" counts every book in the list.
                                index++;
                                if (!book.isLocalBook(book.getFileType())) {
                                    JSONObject jsonObject;
                                    try {
                                        params = new HashMap<>();
                                        params.put("action", "addbookmark");
                                        params.put("bookid", book.getCollectId());
                                        params.put("chapterid", book.getReadChapterId());
                                        params.put("chaptername", book.getReadChapterName());
                                        jsonObject = DownloadManager.fetchJson(ApiUrls.getBookActionUrlV9(), params);
                                        if (jsonObject != null) {
                                            // A book counts as uploaded only when the response
                                            // status is not 0 and data.result is 1. A null
                                            // response or an exception leaves the count unchanged.
                                            if (jsonObject.optInt("status") != 0) {
                                                data = jsonObject.optJSONObject("data");
                                                int status = data.optInt("result");
                                                if (status == 1) {
                                                    successCount++;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    view.updateProgressText(index + " / " + total);
                                } else {
                                    view.updateProgressText(index + " / " + total);
                                }
                            }
                            final String message;
                            // Local books are counted in total but never in successCount, so a
                            // list with any local book gives the error-count message. For example,
                            // 10 books with 1 local and 9 uploaded give 9 against 10.
                            if (total == successCount) {
                                message = ResourceUtils.getString(R.string.upload_progress_success);
                            } else {
                                message = ResourceUtils.getString(R.string.upload_progress_finish_error_count);
                            }
                            try {
                                ((AppCompatActivity) view.getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DialogTips dialog = new DialogTips(view.getContext());
                                            dialog.setMessageText(message);
                                            dialog.setOkListener(null);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute and onPostExecute run on the main thread, so the progress dialog is
                // shown before the background work starts and is hidden when it ends, whatever the
                // outcome.
                view.showProgress(ResourceUtils.getString(R.string.progress_dialog_holdon));
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                view.hideProgress();
            }
        };
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void downloadCachedBooks() {
        // Nothing is fetched until the user confirms in this dialog; the cancel listener is null
        // and touches outside the dialog do not close it.
        final DialogTips dialogTips = new DialogTips(view.getContext());
        dialogTips.setMessageText(ResourceUtils.getString(R.string.download_progress_tips_txt));
        dialogTips.setCancelListener(null);
        dialogTips.setOkListener(new DialogTips.OnOkListener() {
            @Override
            public void onOk() {
                downloadTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        Map<String, String> params = new HashMap<>();
                        // cache=no is always sent for this request, regardless of the AppStore
                        // flag.
                        params.put("cache", "no");
                        JSONObject json = DownloadManager.fetchJson(ApiUrls.getBookshelfUrlV2(), params);
                        if (json != null) {
                            int status = json.optInt("status");
                            if (status == 1) {
                                JSONArray results = json.optJSONArray("data");
                                if (results != null) {
                                    int count = results.length();
                                    for (int i = 0; i < count; i++) {
                                        try {
                                            JSONObject result = results.optJSONObject(i);
                                            if (result != null) {
                                                try {
                                                    String bookId = result.optString("Id");
                                                    String newChapterId = result.optString("ChapterId");
                                                    String newChapterTitle = result.optString("ChapterName");
                                                    // A chapter id of "0" is skipped, so no chapter is
                                                    // stored for that book. An entry whose id is missing
                                                    // gives an empty string, which is not "0" and is
                                                    // stored.
                                                    if (!"0".equals(newChapterId)) {
                                                        UserSettings.getInstance().addCachedChapter(bookId, newChapterId, newChapterTitle, 1, newChapterId);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Progress is updated for every entry, including null or
                                        // failing ones, so the count always reaches the total,
                                        // e.g. "7 / 7".
                                        view.updateProgressText((i + 1) + " / " + count);
                                    }
                                }
                                // The success message follows any status-1 response, even one with
                                // no data array. Other statuses show the server's info text only
                                // when it is not empty, and a null response shows nothing.
                                view.showMessage(ResourceUtils.getString(R.string.download_progress_success_txt));
                            } else {
                                String info = json.optString("info");
                                if (!TextUtils.isEmpty(info)) {
                                    view.showMessage(info);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        view.showProgress(ResourceUtils.getString(R.string.progress_dialog_holdon));
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        view.hideProgress();
                        // Runs after the progress dialog is hidden, whatever the download's
                        // result.
                        ResourceUtils.notifyShelfChanged();
                    }
                };
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialogTips.setCanceledOnTouchOutside(false);
        dialogTips.show();
    }
}
