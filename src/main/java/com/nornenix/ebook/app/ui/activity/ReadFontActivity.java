/*
 * Shows the reading-font list, lets the user preview and pick a downloaded font, and starts or
 * cancels font downloads. Loading begins only on the first window focus: FontLoader fetches the
 * fonts and calls back into refreshFontsView, which splits them into a regular list and a set of
 * extra fonts hidden behind one placeholder row. A tap on a row chooses a font, and a tap on a
 * row's child view either chooses it or toggles its download through FontDownloadManager. The
 * chosen font URL is saved in SpUtils under refresh_read_font_url, and the last font chosen is
 * posted on EventBus when the screen is destroyed.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.FontAdapter;
import com.nornenix.ebook.app.display.FontDownloadManager;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.mvp.view.FontListView;
import com.nornenix.ebook.app.presenter.FontLoader;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.widget.ExampleFontTextView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadFontActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, FontListView {

    /**
     * Fid given to the placeholder row; useFont compares each tapped item's fid against it to tell
     * the placeholder apart from a real font.
     */
    public static final String mItemMoreId = "mItemMoreId";

    private RecyclerView mRecyclerView;
    private FontAdapter mAdapter;
    /**
     * Extra fonts, those whose isMore is true, held back from the list until the placeholder row
     * is tapped; cleared and refilled on each refreshFontsView call.
     */
    private List<ReadFont> mMoreFonts=new ArrayList<>();

    private ExampleFontTextView mTextView;
    private FontLoader mPresenter;
    /**
     * Placeholder row for the extra fonts; its finish flag is reused to record that the extras
     * were already appended, so a second tap adds nothing.
     */
    private ReadFont mMoreItemView;
    /**
     * Last font the user applied here; it stays null if none was chosen, and then onDestroy posts
     * no event.
     */
    private ReadFont useReadFont;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_font);
        initView();
    }

    private void initView() {

        initTopBarOnlyTitle(R.id.read_font_actionbar , R.string.read_font_title_txt);

        mRecyclerView = findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mTextView =findViewById(R.id.read_font_textview);

    }

    /**
     * Runs once, from onWindowFocusChanged; the adapter is created before the presenter is asked
     * for fonts because refreshFontsView writes into mAdapter.
     */
    private void initData(){

        mAdapter = new FontAdapter(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mPresenter = new FontLoader(this);
        mPresenter.loadFonts();

        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);


    }

    /**
     * Previews a font on the sample text: the default_font_url entry maps to Typeface.DEFAULT, and
     * any other font is loaded from its local file. A missing or unreadable file, or a null font,
     * which reaches the else branch and fails on getLocalPath, falls back to the default typeface.
     */
    private void setFontType(ReadFont font){
        if (font!=null&&"default_font_url".equals(font.getUrl())){
            mTextView.setTypeface(Typeface.DEFAULT);
        }else {
            try {
                String localPath = font.getLocalPath();
                mTextView.setTypeface(Typeface.createFromFile(localPath));
            }catch (Exception e){
                e.printStackTrace();
                mTextView.setTypeface(Typeface.DEFAULT);
            }
        }

    }

    @Override
    protected synchronized void onEventCallback(EventMessage event) {
        if ("cache_download_font_start".equals(event.getType())){
            try {
                ReadFont font=(ReadFont)event.getData();
                mAdapter.refreshTxt(font);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    public Context getContext() {
        return this;
    }

    @Override
    public void refreshFontsView(List<ReadFont> fonts) {
        try {
            final List<ReadFont> regularFonts=new ArrayList<>();
            mMoreFonts.clear();
            for (ReadFont font:fonts){
                if (font.isMore()){
                    mMoreFonts.add(font);
                }else {
                    regularFonts.add(font);
                }
            }
            Collections.sort(regularFonts);
            Collections.sort(mMoreFonts);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.fragment_loading_layout).setVisibility(View.GONE);
                    try {
                        mAdapter.setNewData(regularFonts);
                        // The placeholder is added only when at least one extra font exists, so
                        // with no extras the list ends at the last regular font.
                        if (mMoreFonts.size()>0){
                            // Collapsed entry that expands the extra fonts when clicked
                            mMoreItemView=new ReadFont();
                            mMoreItemView.setFid(mItemMoreId);
                            mMoreItemView.setItemType(2);
                            mAdapter.addData(mMoreItemView);

                        }
                        // Restores the preview of the saved font: the first font in the unsplit
                        // list, extras included, whose URL equals the stored one is applied and
                        // the loop stops. With nothing stored, the key falls back to
                        // default_font_url.
                        String refreshUrl=SpUtils.getInstance().getString("refresh_read_font_url","default_font_url");
                        int size=fonts.size();
                        for (int i = 0; i <size ; i++) {
                            ReadFont font=fonts.get(i);
                            if (font.getUrl().equals(refreshUrl)){
                                setFontType(font);
                                return;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        useFont(position);
    }

    /**
     * Shared by row taps and by child taps on a font that is already usable.
     */
    private void useFont(int position){
        try {
            ReadFont font=mAdapter.getItem(position);
            if (font!=null){
                if (mItemMoreId.equals(font.getFid())){
                    try {
                        if (!mMoreItemView.isFinish()){
                            // size is the count before the extras are appended; for example 6 rows
                            // (5 regular plus the placeholder) gives a scroll toward position 7,
                            // inside the newly added extras. notifyItemChanged redraws the
                            // placeholder now that its finish flag is set.
                            int size=mAdapter.getItemCount();
                            mMoreItemView.setFinish(true);
                            mAdapter.addData(mMoreFonts);
                            mAdapter.notifyItemChanged(position);
                            mRecyclerView.smoothScrollToPosition(size+1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else {
                    // The download manager's copy, when it has one, replaces the list item so that
                    // the finish flag and local path reflect the current download state.
                    ReadFont temp= FontDownloadManager.getInstance().getFont(font.getUrl());
                    if (temp!=null){
                        font=temp;
                    }
                    if ("default_font_url".equals(font.getUrl())){
                        SpUtils.getInstance().putString("refresh_read_font_url",font.getUrl());
                        mAdapter.notifyDataSetChanged();
                        setFontType(font);
                        this.useReadFont=font;
                    }else if (new File(font.getLocalPath()).exists()&&font.isFinish()){
                        SpUtils.getInstance().putString("refresh_read_font_url",font.getUrl());
                        mAdapter.notifyDataSetChanged();
                        setFontType(font);
                        this.useReadFont=font;
                    }

                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            ReadFont font=mAdapter.getItem(position);
            try {
                // A font that is ready to use is simply selected. A null font makes this line
                // throw; the exception is logged and the null check below then skips the download
                // step.
                if ((new File(font.getLocalPath()).exists()&&font.isFinish())||font.getUrl().equals("default_font_url")){
                    useFont(position);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (font!=null){
                ReadFont temp= FontDownloadManager.getInstance().getFont(font.getUrl());
                if (temp!=null){
                    font=temp;
                }
                // Toggles the download: a font the manager already holds is cancelled, and any
                // other font is started.
                if (FontDownloadManager.getInstance().hasFont(font.getUrl())){
                    FontDownloadManager.getInstance().cancelDownload(font);
                }else {
                    FontDownloadManager.getInstance().startDownload(this,font);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            if (mAdapter == null){
                initData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Tells the rest of the app which font was picked, as a refresh_read_font event
            // carrying that ReadFont.
            if (useReadFont!=null){
                EventMessage over=new EventMessage();
                over.setType("refresh_read_font");
                over.setData(useReadFont);
                EventBus.getDefault().post(over);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
