/*
 * Scans the device media store for large .txt files and lets the user pick some of them for
 * import. Nothing is scanned until the scan panel is tapped; the panel is then hidden and a
 * background ScanTask queries files off the main thread, then fills the adapter or reveals the
 * empty view. Each item tap toggles that file in selectedFiles, keyed by absolute path, and tells
 * the listener so the host can refresh. The host reads and edits the selection and the list
 * through the public methods.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.activity.ImportFileActivity.FileSelectListener;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.FileSizeUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.filepicker.FileExtensionFilter;
import com.nornenix.ebook.app.widget.filepicker.FileListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.ui.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LocalTxtScanFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private LinearLayout loadingLayout;
    private View emptyView;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private FileSelectListener listener;
    private LinearLayout scanBookLayout;
    /**
     * Keeps selection order. getSelectedFiles returns this live map, so changes the host makes to
     * it change the fragment's selection directly.
     */
    private LinkedHashMap<String, File> selectedFiles = new LinkedHashMap<>();

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; only doInBackground
     * runs the query on a worker thread.
     */
    class ScanTask extends AsyncTask<Void, Void, List<File>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LocalTxtScanFragment.this.showLoading();
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            return LocalTxtScanFragment.this.queryTxtFiles();
        }

        @Override
        protected void onPostExecute(List<File> result) {
            super.onPostExecute(result);
            try {
                LocalTxtScanFragment.this.hideLoading();
                // 0 is View.VISIBLE. On an empty result the adapter is not cleared, so it keeps
                // whatever it already shows.
                if (result == null || result.size() == 0) {
                    LocalTxtScanFragment.this.emptyView.setVisibility(0);
                    return;
                }
                LocalTxtScanFragment.this.adapter.setFiles(result);
                LocalTxtScanFragment.this.recyclerView.scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_smart_scan_layout);
        initViews();
        initAdapter();
    }

    private void initViews() {
        this.scanBookLayout = (LinearLayout) findViewById(R.id.scan_book_layout);
        this.scanBookLayout.setOnClickListener(this);
        this.emptyView = findViewById(R.id.empty_view);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setHasFixedSize(true);
        ((TextView) findViewById(R.id.scan_book_tips_txt)).setText(ResourceUtils.getString(R.string.import_book_scan_book_txt, new Object[]{FileSizeUtils.formatSize(1048576L)}));
    }

    private void initAdapter() {
        // The filter is built with the single extension "txt".
        this.adapter = new FileListAdapter(new FileExtensionFilter(new String[]{"txt"}));
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(this);
    }

    public void scanBooks() {
        // The thread-pool executor runs the scan in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void showLoading() {
        // The view is looked up on first use; hideLoading skips it when showLoading never ran. 8
        // is View.GONE.
        if (this.loadingLayout == null) {
            this.loadingLayout = (LinearLayout) findViewById(R.id.fragment_loading_layout);
        }
        this.loadingLayout.setVisibility(0);
    }

    private void hideLoading() {
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(8);
        }
    }

    /**
     * removeSelected changes only the selection map and removeAdapterItem changes only the list,
     * so dropping a file from both needs both calls.
     */
    public void removeSelected(String filePath) {
        this.selectedFiles.remove(filePath);
    }

    public void removeAdapterItem(String filePath) {
        this.adapter.removeFile(filePath);
    }

    public void notifyDataChanged() {
        this.adapter.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selectedFiles.size();
    }

    public LinkedHashMap<String, File> getSelectedFiles() {
        return this.selectedFiles;
    }

    // Finds .txt files of at least 1 MB in the media store, skipping the app's own files
    private List<File> queryTxtFiles() {
        // The LIKE pattern "%.txt" matches paths ending in .txt, and rows come back with the most
        // recently modified first.
        Cursor cursor = getActivity().getContentResolver().query(Uri.parse("content://media/external/file"), new String[]{"_data"}, "_data like ?", new String[]{"%.txt"}, "date_modified DESC");
        List<File> infoList = new ArrayList<>();
        if (cursor != null) {
            try {
                String packageName = getActivity().getPackageName();
                while (cursor.moveToNext()) {
                    // Each row has its own try, so one bad row is printed and skipped without
                    // ending the scan.
                    try {
                        String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                        File file = new File(filePath);
                        // 1048576 bytes is 1 MB, the same threshold formatted into the tip text.
                        // File.length() is 0 for a file that no longer exists, so stale
                        // media-store rows are dropped.
                        if (file.length() >= 1048576L && !filePath.contains(packageName)) {
                            infoList.add(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Reached even after a caught exception, so the cursor is closed either way.
            cursor.close();
        }
        return infoList;
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleEvent(EventMessage message) {
    }

    @Override
    public void onClick(View view) {
        // Hiding the panel keeps it from starting a second scan; scanBooks stays public and can
        // still be called again.
        this.scanBookLayout.setVisibility(8);
        scanBooks();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            File file = this.adapter.getItem(position);
            // A first tap adds the file and a second tap on the same path removes it; the listener
            // is told after either change.
            if (this.selectedFiles.containsKey(file.getAbsolutePath())) {
                this.selectedFiles.remove(file.getAbsolutePath());
            } else {
                this.selectedFiles.put(file.getAbsolutePath(), file);
            }
            if (this.listener != null) {
                this.listener.onRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
