/*
 * Imports local text files into the book store from two tabs: a smart scan (LocalTxtScanFragment)
 * and a directory picker (FilePickerFragment). Both fragments call the shared FileSelectListener
 * when their selection changes. It recounts the current tab's selection into the import button
 * label. Pressing import takes the current tab's selection only and builds a CollectBook for each
 * file that still exists in an AsyncTask's background step. Then, on the main thread, it passes
 * the books to BookDao, removes imported entries from both fragments and refreshes them.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.fragment.FilePickerFragment;
import com.nornenix.ebook.app.ui.fragment.LocalTxtScanFragment;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.date.DateUtils2;
import com.shizhefei.view.indicator.Indicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImportFileActivity extends BaseActivity {

    /**
     * Static, so the titles are read once at class initialisation. Index 0 is smart scan and 1 is
     * the directory tab, matching the order of the fragments list.
     */
    private static final String[] tabTitles = new String[]{ResourceUtils.getString(R.string.import_book_smart_scan_txt),
            ResourceUtils.getString(R.string.import_book_phone_directory_txt)};
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private TextView importButton;
    private com.shizhefei.view.indicator.IndicatorViewPager indicatorHelper;
    private com.shizhefei.view.indicator.Indicator indicator;
    private LocalTxtScanFragment smartScanFragment;
    private FilePickerFragment directoryFragment;
    private BookDao bookStore;
    /**
     * Set as soon as an import starts, so onDestroy calls ResourceUtils.release only after at
     * least one import.
     */
    private boolean hasImported;
    /**
     * Created on first use by showLoading and reused for later imports.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_file);
        initViews();
        initFragments();
    }
    private void initViews() {
        initTopBarOnlyTitle(R.id.scan_file_actionbar, R.string.import_book_title_txt);
        importButton = (TextView) findViewById(R.id.scan_file_import_bt);
        indicator = (Indicator) findViewById(R.id.scan_file_indicator);
        // 设置滚动条样式
        com.shizhefei.view.indicator.slidebar.ColorBar scrollBar = new com.shizhefei.view.indicator.slidebar.ColorBar(getApplicationContext(), ResourceUtils.getColor(R.color.main_tab_txt_color), 5);
        scrollBar.setWidth(DensityUtils.dp2px(100.0F));
        indicator.setScrollBar(scrollBar);
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(ResourceUtils.getColor(R.color.main_tab_txt_color), ResourceUtils.getColor(R.color.color_333333)).setSize(14.0F, 14.0F));
        viewPager = (ViewPager) findViewById(R.id.scan_file_viewpager);
        // 设置viewpager的缓冲界面数
        viewPager.setOffscreenPageLimit(2);

        importButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A fresh LinkedHashMap is built for each press. It keeps the selection order,
                // which becomes the order the books are processed in.
                LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
                // Only the tab on screen contributes; selections on the other tab are ignored for
                // this import.
                int currentItem = viewPager.getCurrentItem();
                if (currentItem == 0){
                    files.putAll(smartScanFragment.getSelectedFiles());
                }else{
                    files.putAll(directoryFragment.getSelectedFiles());
                }
                // An empty selection does nothing and shows no message.
                if (files.size() > 0){
                    importFiles(files);
                }
            }
        });
    }
    private void initFragments() {
        smartScanFragment = new LocalTxtScanFragment();
        smartScanFragment.setListener(refreshListener);
        directoryFragment = new FilePickerFragment();
        directoryFragment.setCallback(refreshListener);

        fragments.add(smartScanFragment);
        fragments.add(directoryFragment);
        indicatorHelper = new com.shizhefei.view.indicator.IndicatorViewPager(indicator, viewPager);
        indicatorHelper.setAdapter(new com.nornenix.ebook.app.adapter.TextTabAdapter(getSupportFragmentManager(), tabTitles, fragments));
        bookStore = new BookDao();
        // Runs after both fragments and the pager adapter exist, so the initial label reflects the
        // current tab's count.
        updateImportButton(viewPager.getCurrentItem());
    }

    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    /**
     * Both fragments share this listener. It always recounts the tab on screen, not necessarily
     * the one that fired.
     */
    private FileSelectListener refreshListener = new FileSelectListener() {
        @Override
        public void onRefresh() {
            updateImportButton(viewPager.getCurrentItem());
        }
    };

    /**
     * Positions other than 0 and 1 leave the count at 0.
     */
    private void updateImportButton(int position){
        int selectSize = 0;
        switch (position){
            case 0:
                if (smartScanFragment != null){
                    selectSize = smartScanFragment.getSelectedCount();
                }
                break;
            case 1:
                if (directoryFragment != null){
                    selectSize = directoryFragment.getSelectedCount();
                }
                break;
            default:break;
        }
        // With nothing selected the label gets an empty suffix and the gray background. With 3
        // selected the suffix is "( 3)" and the active background is used.
        if (selectSize == 0){
            importButton.setText(ResourceUtils.getString(R.string.import_book_imported_count_txt,""));
            importButton.setBackgroundResource(R.drawable.shape_gray_bg);
        }else{
            importButton.setText(ResourceUtils.getString(R.string.import_book_imported_count_txt,"( "+ selectSize + ")"));
            importButton.setBackgroundResource(R.drawable.selector_register_bg);
        }
    }

    private void importFiles(final LinkedHashMap<String, File> files) {
        hasImported = true;
        new AsyncTask<Void, Void, LinkedList<CollectBook>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
            @Override
            protected LinkedList<CollectBook> doInBackground(Void... params) {
                LinkedList<CollectBook> collectBooks = new LinkedList<CollectBook>();
                // Each entry is handled inside its own try block, so a failing file is logged and
                // skipped while the remaining files are still processed.
                Iterator it = files.entrySet().iterator();
                while (it.hasNext()) {
                    try {
                        Map.Entry entry = (Map.Entry) it.next();
                        File temp = (File)entry.getValue();
                        // Files deleted since they were selected are skipped without notice.
                        if (temp.exists()){
                            CollectBook collBook = new CollectBook();
                            // The id is the hash of the path string, so the same path always
                            // yields the same id.
                            collBook.setCollectId(String.valueOf(temp.getPath().hashCode()));
                            //设置书名
                            String bookName = temp.getName();
                            try {
                                // For "novel.txt" the index is 5 and the name becomes "novel", and
                                // "a.b.txt" becomes "a.b". A name without a dot gives -1,
                                // substring throws, and the catch keeps the full file name.
                                int index = bookName.lastIndexOf(".");
                                bookName = bookName.substring(0,index);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            collBook.setName(bookName);
                            collBook.setReadChapterId("");
                            collBook.setReadChapterName("");
                            collBook.setReadPage(1);
                            //使用这个字段来存放BookPath
                            collBook.setIcon(temp.getAbsolutePath());
                            collBook.setLastCapterName("");
                            collBook.setLastCapterId("");
                            collBook.setFirstChapterId("0");
                            collBook.setLastUpdateTime(DateUtils2.getCurrentTime());
                            // Save time is stored as epoch milliseconds in a string, alongside the
                            // formatted update time from DateUtils2.
                            collBook.setSaveTime(String.valueOf(System.currentTimeMillis()));
                            collBook.setStickTime("");
                            collBook.setNew(false);
                            collBook.setAuthor("");
                            collBook.setDesc("");
                            collBook.setBookType("\u672c\u5730\u5bfc\u5165");
                            collBook.setLoginName("");
                            collBook.setFileType(1);
                            collectBooks.add(collBook);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                return collectBooks;
            }

            @Override
            protected void onPostExecute(LinkedList<CollectBook> collectBooks) {
                super.onPostExecute(collectBooks);
                if (collectBooks != null){
                    for (CollectBook collectBook : collectBooks) {
                        boolean result = bookStore.addBook(ImportFileActivity.this,collectBook);
                        if (result){
                            break;
                        }
                        // The absolute path stored in icon is the key used to drop the file from
                        // both fragments' selections and lists.
                        if (smartScanFragment != null){
                            smartScanFragment.removeSelected(collectBook.getIcon());
                            smartScanFragment.removeAdapterItem(collectBook.getIcon());
                        }
                        if (directoryFragment != null){
                            directoryFragment.deselectFile(collectBook.getIcon());
                            directoryFragment.refreshItem(collectBook.getIcon());
                        }
                    }
                    // Lists are redrawn once after the loop rather than per book. Then the button
                    // is recounted from the updated selection.
                    if (smartScanFragment != null){
                        smartScanFragment.notifyDataChanged();
                    }
                    if (directoryFragment != null){
                        directoryFragment.refreshList();
                    }
                    updateImportButton(viewPager.getCurrentItem());
                }
                // Runs whether or not any book was built, closing the dialog opened in
                // onPreExecute.
                hideLoading();
            }
        }.execute();
    }

    /**
     * Creating and showing the dialog are wrapped so that any exception is only logged and does
     * not stop the import.
     */
    private void showLoading(){
        try {
            if (loadingDialog == null){
                loadingDialog = LoadingDialog.create(this,false);
            }
            loadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if showLoading never created the dialog.
     */
    private void hideLoading(){
        try {
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasImported){
            ResourceUtils.release();
        }
    }

    /**
     * Implemented by refreshListener and given to both fragments, so either one can ask the
     * activity to recount the selection.
     */
    public interface FileSelectListener{
        void onRefresh();
    }
}
