package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.CreateBookListAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.utils.date.DateUtils2;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.ui.BaseActivity;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a book list: title, description and books picked by search or from the shelf, each with
 * its own intro. "Publish" posts it to the server and keeps it as "my_release"; "save draft" keeps
 * it locally as "my_draftBox" (a draft passed in as extra "bookElement" is edited). Ends RESULT_OK.
 */
public class CreateBookListActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {
    private static final int REQUEST_SEARCH = 1;
    private static final int REQUEST_SHELF = 2;
    private static final String DRAFT_KEY = "SP_BOOKLIST_DRAFT_";

    private EditText titleEdit;
    private EditText descEdit;
    private CreateBookListAdapter adapter;
    private List<Book> books = new ArrayList<>();
    private BookElement draft;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_booklist);
        initTopBarOnlyTitle(R.id.create_booklist_toolbar, R.string.create_booklist_title_txt);
        titleEdit = (EditText) findViewById(R.id.create_booklist_name_txt);
        descEdit = (EditText) findViewById(R.id.create_booklist_desc_txt);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CreateBookListAdapter();
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.create_booklist_add_search_bt).setOnClickListener(clickListener);
        findViewById(R.id.create_booklist_add_shelf_bt).setOnClickListener(clickListener);
        findViewById(R.id.create_booklist_draft_bt).setOnClickListener(clickListener);
        findViewById(R.id.create_booklist_publish_bt).setOnClickListener(clickListener);
        draft = (BookElement) getIntent().getSerializableExtra("bookElement");
        if (draft != null) loadDraft();
        adapter.setNewData(books);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.create_booklist_add_search_bt:
                    BookSearchActivity.startForResult(CreateBookListActivity.this, "createElement", books, REQUEST_SEARCH);
                    break;
                case R.id.create_booklist_add_shelf_bt:
                    Intent intent = new Intent(CreateBookListActivity.this, AddBookFromShelfActivity.class);
                    intent.putExtra("books", (Serializable) new ArrayList<>(books));
                    startActivityForResult(intent, REQUEST_SHELF);
                    break;
                case R.id.create_booklist_draft_bt:
                    saveDraft();
                    break;
                case R.id.create_booklist_publish_bt:
                    publish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        List<Book> picked = (List<Book>) data.getSerializableExtra("books");
        if (picked == null) return;
        for (Book book : picked) {
            if (findBook(book.getId()) < 0) books.add(book);
        }
        adapter.notifyDataSetChanged();
    }

    private int findBook(String id) {
        for (int i = 0; i < books.size(); i++) {
            if (TextUtils.equals(books.get(i).getId(), id)) return i;
        }
        return -1;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Book book = books.get(position);
        if (view.getId() == R.id.item_delete_bt) {
            books.remove(position);
            this.adapter.removeIntro(book.getId());
        } else {
            this.adapter.putIntro(book.getId(), "");
        }
        this.adapter.notifyDataSetChanged();
    }

    private Map<String, String> intros() {
        Map<String, String> map = new HashMap<>();
        for (Book book : books) map.put(book.getId(), adapter.getIntro(book.getId()));
        return map;
    }

    private boolean checkInput() {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtils.show(R.string.create_booklist_need_title_txt);
            return false;
        }
        if (books.isEmpty()) {
            ToastUtils.show(R.string.create_booklist_need_books_txt);
            return false;
        }
        return true;
    }

    private BookElement buildElement(String listId, String type) {
        BookElement element = new BookElement();
        element.setListId(listId);
        element.setTitle(titleEdit.getText().toString().trim());
        element.setDescription(descEdit.getText().toString().trim());
        element.setCover(books.isEmpty() ? "" : books.get(0).getImg());
        element.setBookCount(books.size());
        element.setForMan(UserSettings.getInstance().isMale());
        element.setUserName(UserManager.getInstance().getUserName());
        element.setAddTime(DateUtils2.getCurrentTime());
        element.setUpdateTime(DateUtils2.getCurrentTime());
        element.setType(type);
        return element;
    }

    private void loadDraft() {
        titleEdit.setText(draft.getTitle());
        descEdit.setText(draft.getDescription());
        Gson gson = new Gson();
        List<Book> saved = gson.fromJson(SpUtils.getInstance().getString(DRAFT_KEY + draft.getListId(), "[]"), new TypeToken<List<Book>>() {}.getType());
        Map<String, String> savedIntros = gson.fromJson(SpUtils.getInstance().getString(DRAFT_KEY + "intro_" + draft.getListId(), "{}"), new TypeToken<Map<String, String>>() {}.getType());
        books.addAll(saved);
        for (Map.Entry<String, String> e : savedIntros.entrySet()) adapter.putIntro(e.getKey(), e.getValue());
    }

    private void deleteDraft() {
        if (draft == null) return;
        DataSupport.deleteAll(BookElement.class, "listId = ? and type = ?", draft.getListId(), "my_draftBox");
        SpUtils.getInstance().putString(DRAFT_KEY + draft.getListId(), "[]");
        SpUtils.getInstance().putString(DRAFT_KEY + "intro_" + draft.getListId(), "{}");
    }

    private void saveDraft() {
        if (!checkInput()) return;
        String id = draft != null ? draft.getListId() : "draft" + System.currentTimeMillis();
        deleteDraft();
        buildElement(id, "my_draftBox").save();
        SpUtils.getInstance().putString(DRAFT_KEY + id, new Gson().toJson(books));
        SpUtils.getInstance().putString(DRAFT_KEY + "intro_" + id, new Gson().toJson(intros()));
        ToastUtils.show(R.string.create_booklist_draft_saved_txt);
        setResult(RESULT_OK);
        finish();
    }

    /** POSTs action=createlist with title, description, forman and the comma-joined bookids. */
    private void publish() {
        if (!checkInput()) return;
        StringBuilder ids = new StringBuilder();
        for (Book book : books) ids.append(ids.length() > 0 ? "," : "").append(book.getId());
        Map<String, String> params = new HashMap<>();
        params.put("action", "createlist");
        params.put("title", titleEdit.getText().toString().trim());
        params.put("description", descEdit.getText().toString().trim());
        params.put("forman", UserSettings.getInstance().isMale() ? "1" : "0");
        params.put("bookids", ids.toString());
        DownloadManager.create(this, DownloadManager.RequestMethod.post)
                .showLoading(true)
                .url(ApiUrls.getUserListUrlV3())
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        JSONObject data = object.optJSONObject("data");
                        if (object.optInt("status") != 1 || data == null) {
                            ToastUtils.show(object.optString("info", ResourceUtils.getString(R.string.element_detail_failed_txt)));
                            return;
                        }
                        deleteDraft();
                        buildElement(data.optString("ListId"), "my_release").save();
                        ToastUtils.show(object.optString("info"));
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        ToastUtils.show(ResourceUtils.getString(R.string.element_detail_failed_txt));
                    }
                });
    }
}
