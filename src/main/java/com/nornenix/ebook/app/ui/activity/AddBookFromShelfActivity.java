/*
 * Lets the user pick books from the collected-book list and returns them to the caller as a
 * result. Books passed in under the "books" extra go into selectedBooks, keyed by id, and the same
 * map is handed to the adapter. Clicks on those rows are ignored, so only other collected books
 * can be toggled. The finish button copies each selected CollectBook into a new Book and returns
 * the list under "books" with RESULT_OK. Cancel only clears the current selection and resets the
 * count shown on the finish button.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookShelfAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.SafeClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBookFromShelfActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

  private Button finishButton;
  private RecyclerView bookListView;
  private BookDao bookStore;
  private BookShelfAdapter selectAdapter;
  /**
   * Ids of the books the caller already has; shared with the adapter through setBookMap and
   * checked by onItemClick to block toggling those rows.
   */
  private Map<String, Book> selectedBooks = new HashMap<>();

  private SafeClickListener clickListener = new SafeClickListener() {
    @Override
    protected void onSafeClick(View v) {
      switch (v.getId()) {
        case R.id.select_cancel_bt:
          try {
            selectAdapter.clearSelection();
            selectAdapter.notifyDataSetChanged();
            updateSelectCount(0);
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        case R.id.select_finish_bt:
          // If the copying throws partway, the books copied so far are still returned; when
          // nothing is selected, an empty list is returned.
          List<Book> selectList = new ArrayList<>();
          try {
            Map<String, CollectBook> ids = selectAdapter.getSelectedBooks();
            if (ids.size() > 0) {
              for (Map.Entry<String, CollectBook> entry : ids.entrySet()) {
                CollectBook cBook = entry.getValue();
                Book book = new Book();
                // The collect id becomes the Book id, the same key that onItemClick looks up in
                // selectedBooks.
                book.setId(cBook.getCollectId());
                book.setName(cBook.getName());
                book.setImg(cBook.getIcon());
                book.setCName(cBook.getBookType());
                book.setAuthor(cBook.getAuthor());
                book.setDesc(cBook.getDesc());
                book.setLastChapter(cBook.getLastCapterName());
                book.setLastChapterId(cBook.getLastCapterId());
                book.setFirstChapterId(cBook.getFirstChapterId());
                selectList.add(book);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          Intent output = new Intent();
          // The cast is needed for putExtra; the key is the same "books" that initData reads from
          // the incoming intent.
          output.putExtra("books", (Serializable) selectList);
          setResult(RESULT_OK, output);
          finish();
          break;
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_book_shelf);
    // initViews must run first, because initData attaches the adapter to bookListView, which
    // initViews looks up.
    initViews();
    initData();
  }

  private void initViews() {
    initTopBarOnlyTitle(R.id.add_book_shelf_actionbar, R.string.create_element_add_for_shelf_txt);
    bookListView = findViewById(R.id.rv_list);
    bookListView.setLayoutManager(new LinearLayoutManager(this));
    findViewById(R.id.select_cancel_bt).setOnClickListener(
        clickListener);
    // Assigned before the updateSelectCount(0) call below, which writes this button's label.
    finishButton = findViewById(R.id.select_finish_bt);
    finishButton.setOnClickListener(clickListener);
    updateSelectCount(0);
  }

  private void initData() {
    bookStore = new BookDao();
    // A missing or empty extra leaves selectedBooks empty, so every row can be toggled.
    List<Book> books = (List<Book>) getIntent().getSerializableExtra("books");
    if (books != null && books.size() > 0) {
      for (Book book : books) {
        selectedBooks.put(book.getId(), book);
      }
    }
    selectAdapter = new BookShelfAdapter();
    bookListView.setAdapter(selectAdapter);
    selectAdapter.setBookMap(selectedBooks);
    selectAdapter.setNewData(bookStore.findAllCollectBooks());
    selectAdapter.setOnItemClickListener(this);
  }

  @Override
  protected void onEventCallback(EventMessage eventMessage) {

  }

  @Override
  protected int getToolBarMenuView() {
    return 0;
  }

  @Override
  protected void onItemMenuSelected(MenuItem item) {

  }


  private void updateSelectCount(int counts) {
    try {
      // Puts the count into the finish button label; for example, counts 3 is passed as the string
      // "3" to the format resource.
      finishButton.setText(getString(R.string.main_select_count_batch, String.valueOf(counts)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    try {
      CollectBook book = selectAdapter.getItem(position);
      // A book already in selectedBooks keeps its state; for any other row, the value
      // toggleSelection returns is shown as the new count.
      if (!selectedBooks.containsKey(book.getCollectId())) {
        updateSelectCount(selectAdapter.toggleSelection(position));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
