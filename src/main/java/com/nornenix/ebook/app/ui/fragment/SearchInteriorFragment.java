/*
 * Keeps two lists on one screen: recent keywords from BookDetailStore, and results that search()
 * fetches through load() and shows in showResult(). A search stores its keyword in the keyword
 * field and fetches page 1 on TaskExecutor. The parsed books are posted back through mHandler, and
 * showResult accepts them only while the keyword is unchanged; it then records the page, and
 * load-more adds one to it. showBooks must run before onCreateViewLazy, because selectMode is read
 * there for the adapter and the Done button. The host drives Back, resume and pause through
 * handleBackPressed, onPageResume and onPagePause.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.SearchResultAdapter;
import com.nornenix.ebook.app.adapter.SearchSuggestAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.mvp.model.BookDetailStore;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.DownloadNavigator;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;

import org.json.JSONObject;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app book search: recent keywords until a search runs, then paged results (plus one ad row).
 * A result opens its detail page and its plus icon puts it on the shelf. In select mode (creating
 * a book list) results are picked instead, and Done returns them to the caller as "books".
 */
public class SearchInteriorFragment extends BaseFragment {
    /**
     * Feeds the suggestion list, and every searched keyword is added to it.
     */
    private final BookDetailStore history = new BookDetailStore();
    private boolean selectMode;
    /**
     * Keyed by book id so onResultClick can check membership with one lookup; a duplicate id keeps
     * the last book given.
     */
    private final Map<String, Book> listedBooks = new HashMap<>();
    private EditText inputEdit;
    private TextView emptyText;
    private RecyclerView suggestView;
    private RecyclerView resultView;
    private Button doneButton;
    private SearchSuggestAdapter suggestAdapter;
    private SearchResultAdapter resultAdapter;
    /**
     * The keyword whose answers are still wanted; it is null after Back, and then every answer is
     * dropped.
     */
    private String keyword;
    /**
     * The last page that showResult accepted; load-more asks for this plus one, so an answer that
     * was dropped does not move it on.
     */
    private int page;

    /** selectMode: pick books for a book list; books are those already in it, which can't be picked. */
    public void showBooks(boolean selectMode, List<Book> books) {
        this.selectMode = selectMode;
        // Cleared first, so a second call replaces the books rather than merging with them.
        listedBooks.clear();
        if (books != null) {
            for (Book book : books) listedBooks.put(book.getId(), book);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_search_interior);
        inputEdit = (EditText) findViewById(R.id.search_interior_input_et);
        emptyText = (TextView) findViewById(R.id.search_interior_empty_txt);
        suggestView = (RecyclerView) findViewById(R.id.search_interior_suggest_rv);
        resultView = (RecyclerView) findViewById(R.id.search_interior_result_rv);
        doneButton = (Button) findViewById(R.id.search_interior_done_bt);
        suggestView.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultView.setLayoutManager(new LinearLayoutManager(getActivity()));

        suggestAdapter = new SearchSuggestAdapter();
        suggestView.setAdapter(suggestAdapter);
        suggestAdapter.setNewData(history.getHistory());
        suggestAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Goes through the edit text so that search() trims and records the keyword just
                // as it does for typed input.
                inputEdit.setText(suggestAdapter.getItem(position));
                search();
            }
        });

        // selectMode is passed in only here, which is why showBooks has to come first.
        resultAdapter = new SearchResultAdapter(getActivity(), selectMode);
        resultAdapter.setCollectedBooks(listedBooks);
        resultView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onResultClick(position, false);
            }
        });
        resultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                onResultClick(position, true);
            }
        });
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                load(keyword, page + 1);
            }
        }, resultView);
        resultAdapter.loadAd();

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only the search key, starts a search, and returning true
                // consumes it.
                search();
                return true;
            }
        });
        findViewById(R.id.search_interior_search_bt).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                search();
            }
        });
        doneButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent data = new Intent();
                // The selected books are copied into an ArrayList, which is Serializable and so
                // fits putExtra; the caller reads them under "books".
                data.putExtra("books", (Serializable) new ArrayList<>(resultAdapter.getSelectedBooks().values()));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        // Sets the count text once at creation; from then on only onResultClick updates it.
        updateDoneButton();
    }

    /**
     * child is true when a child view of the row was clicked, which the class comment describes as
     * the plus icon, and false for the row itself.
     */
    private void onResultClick(int position, boolean child) {
        Book book = (Book) resultAdapter.getItem(position);
        // Only type-1 rows are books; the ad row that showResult adds has type 2, and taps on it
        // are ignored here.
        if (book.getItemType() != 1) return;
        if (selectMode) {
            // Books already in the list cannot be picked, so tapping them changes nothing.
            if (!listedBooks.containsKey(book.getId())) {
                resultAdapter.toggleSelection(position);
                updateDoneButton();
            }
        } else if (!child) {
            BookDetailActivity.start(getActivity(), book.getId());
        } else if (!resultAdapter.isAdded(book.getId())) {
            new BookDao().saveBook(getActivity(), book, true);
            resultAdapter.toggleCollect(book.getId(), book.getName(), book.getAuthor());
            // Redraws just this row so its icon shows the new state.
            resultAdapter.notifyItemChanged(position);
            ResourceUtils.notifyShelfChanged(true);
        }
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.search_interior_done_txt, resultAdapter.getSelectedBooks().size()));
    }

    private void search() {
        // Input that is empty or only whitespace trims to "" and is ignored.
        String key = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) return;
        DownloadNavigator.hideSoftInput(inputEdit, getActivity());
        history.addSearchHistory(key);
        // Set before load so that showResult recognises the answer as current.
        keyword = key;
        load(key, 1);
    }

    private void load(final String key, final int page) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    // The keyword is URL-encoded as UTF-8, so a space becomes "+". Any failure,
                    // such as a network error, leaves json null.
                    json = DownloadManager.fetchJson(ApiUrls.getSearchUrl(URLEncoder.encode(key, "UTF-8"), page), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject data = json == null ? null : json.optJSONObject("data");
                List<Book> found = data == null ? null : GsonDataHelper.formClassListToBook(data.optJSONArray("BookList"));
                // A fresh ArrayList lets showResult insert the ad row. With no JSON or no "data"
                // the list is empty and hasNext is false, so page 1 shows the empty text and
                // load-more ends.
                final List<Book> books = found == null ? new ArrayList<Book>() : new ArrayList<>(found);
                final boolean hasNext = data != null && data.optBoolean("HasNext");
                // showResult runs through mHandler, not on the task that did the fetch.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(key, page, books, hasNext);
                    }
                });
            }
        });
    }

    /** Answers to an older keyword, or after the view is gone, are dropped. */
    private void showResult(String key, int page, List<Book> books, boolean hasNext) {
        // getContentView is null once the view is gone, so nothing touches views that no longer
        // exist.
        if (getContentView() == null || !key.equals(keyword)) return;
        this.page = page;
        // Every fetched book passes through the adapter's toggleCollect with its id, name and
        // author before it is shown.
        for (Book book : books) resultAdapter.toggleCollect(book.getId(), book.getName(), book.getAuthor());
        if (page == 1) {
            if (!books.isEmpty()) {
                Book adRow = new Book();
                adRow.setItemType(2);
                // The ad row goes after at most three books: with 10 books it sits at index 3, and
                // with 2 books it goes at the end (index 2). There is no ad on later pages or on
                // an empty page.
                books.add(Math.min(3, books.size()), adRow);
            }
            resultAdapter.setNewData(books);
        } else {
            resultAdapter.addData(books);
        }
        if (hasNext) {
            resultAdapter.loadMoreComplete();
        } else {
            // No further page, so the adapter stops asking for more.
            resultAdapter.loadMoreEnd(false);
        }
        showResults(true);
        // Decided on everything the adapter now holds, so an empty later page keeps the earlier
        // rows and hides the text.
        emptyText.setVisibility(resultAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showResults(boolean show) {
        resultView.setVisibility(show ? View.VISIBLE : View.GONE);
        suggestView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) {
            emptyText.setVisibility(View.GONE);
            // Reloaded so that keywords from searches since creation appear.
            suggestAdapter.setNewData(history.getHistory());
        }
    }

    /** Back from the results returns to the recent keywords; false when there is nothing to close. */
    public boolean handleBackPressed() {
        // False as well before the view exists, when resultView is still null.
        if (resultView == null || resultView.getVisibility() != View.VISIBLE) return false;
        // Clearing the keyword makes any answer still in flight be dropped in showResult.
        keyword = null;
        showResults(false);
        return true;
    }

    /** A book may have been shelved on the page the result came from. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are not checked; every return refreshes.
        refreshAdded();
    }

    public void onPageResume() {
        if (resultAdapter == null) return;
        resultAdapter.resumeAd();
        // Also re-marks shelved books, since they may have changed while the page was away.
        refreshAdded();
    }

    public void onPagePause() {
        if (resultAdapter != null) resultAdapter.pauseAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultAdapter != null) resultAdapter.destroyAd();
    }

    private void refreshAdded() {
        if (resultAdapter == null) return;
        for (Object item : resultAdapter.getData()) {
            Book book = (Book) item;
            // The ad row is skipped; only book rows go through toggleCollect.
            if (book.getItemType() == 1) resultAdapter.toggleCollect(book.getId(), book.getName(), book.getAuthor());
        }
        // The whole list is redrawn, because any row may have changed.
        resultAdapter.notifyDataSetChanged();
    }
}
