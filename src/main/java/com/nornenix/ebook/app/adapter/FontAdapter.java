/*
 * Shows a list of reading fonts with title rows, marking the font whose URL is saved under
 * "refresh_read_font_url" as in use and giving every other font a download, cancel or use control.
 * convert tags each row's download text, use image and progress wheel with the font id. The static
 * refreshTxt overload later finds those views by tag in a static RecyclerView reference, so one
 * font's state can be redrawn without rebinding the list. Download state comes from
 * FontDownloadManager's copy of a font when it has one.
 */
package com.nornenix.ebook.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.display.FontDownloadManager;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.widget.ProgressWheel;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;

public class FontAdapter extends BaseMultiItemQuickAdapter<ReadFont, BaseViewHolder> {

    public FontAdapter(RecyclerView recyclerView) {
        super(null);
        // Kept in a static field shared by every FontAdapter, so refreshTxt searches the
        // RecyclerView of the most recently constructed adapter.
        mRecyclerView = recyclerView;
        addItemType(1, R.layout.item_read_font_layout);
        addItemType(2, R.layout.view_font_item_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadFont item) {
        switch (helper.getItemViewType()) {
            case 1:
                try {
                    TextView downloadTxt = helper.getView(R.id.item_font_download_txt);
                    // Tags join a fixed prefix with the font id, e.g. fid 7 gives "downloadTxt7",
                    // "useImage7" and "progressWheel7"; refreshTxt builds the same strings to find
                    // these views.
                    downloadTxt.setTag("downloadTxt" + item.getFid());
                    TextView useImage = helper.getView(R.id.item_font_use_image);
                    useImage.setTag("useImage" + item.getFid());
                    ProgressWheel progressWheel = helper.getView(R.id.item_font_progress_view);
                    progressWheel.setTag("progressWheel" + item.getFid());
                    String url = SpUtils.getInstance().getString("refresh_read_font_url", "default_font_url");
                    TextView nameTxt = helper.getView(R.id.item_font_name_txt);
                    ImageView fontImage = helper.getView(R.id.item_font_image);
                    TextView fontSizeTxt = helper.getView(R.id.item_font_size_txt);
                    TextView moreFontSizeTxt = helper.getView(R.id.item_more_font_size_txt);
                    moreFontSizeTxt.setVisibility(View.GONE);
                    // Built-in fonts and "more" entries show the font name as text instead of a
                    // preview image, and "more" entries also show their size; other fonts load a
                    // preview image with no placeholder and show the size beside it.
                    if ("default_font_url".equals(item.getUrl()) || item.isMore()) {
                        nameTxt.setText(item.getFontname());
                        nameTxt.setVisibility(View.VISIBLE);
                        fontImage.setVisibility(View.GONE);
                        fontSizeTxt.setVisibility(View.GONE);
                        if (item.isMore()) {
                            moreFontSizeTxt.setText(item.getSize());
                            moreFontSizeTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ImageLoaderHelper.displayImageWithPlaceholder(item.getImg(), fontImage, 0);
                        fontSizeTxt.setText(item.getSize());
                        nameTxt.setVisibility(View.GONE);
                        fontImage.setVisibility(View.VISIBLE);
                        fontSizeTxt.setVisibility(View.VISIBLE);
                    }
                    if (url.equals(item.getUrl())) {
                        useImage.setVisibility(View.VISIBLE);
                        downloadTxt.setVisibility(View.GONE);
                        progressWheel.setVisibility(View.GONE);
                    } else {
                        // Prefers the manager's instance, which carries the current download
                        // flags, and falls back to the list item when the manager has none.
                        ReadFont font = FontDownloadManager.getInstance().getFont(item.getUrl());
                        refreshTxt(downloadTxt, useImage, progressWheel, font == null ? item : font);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Registered outside the try so the download button stays clickable even when
                // binding above failed.
                helper.addOnClickListener(R.id.item_font_download_txt);
                break;
            case 2:
                try {
                    ImageView moreView = helper.getView(R.id.item_font_more_view);
                    // INVISIBLE hides the more arrow while keeping its space in the title row.
                    if (item.isFinish()) {
                        moreView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private static RecyclerView mRecyclerView;

    /**
     * Updates one font's row using only the ReadFont; returns quietly when any of its three tagged
     * views is not among the RecyclerView's current views.
     */
    public static void refreshTxt(ReadFont item) {
        refreshTxt(null, null, null, item);
    }

    public static void refreshTxt(TextView downloadTxt, TextView useImage, ProgressWheel progressWheel, ReadFont item) {
        try {
            if (downloadTxt == null) {
                downloadTxt = (TextView) mRecyclerView.findViewWithTag("downloadTxt" + item.getFid());
            }
            if (useImage == null) {
                useImage = (TextView) mRecyclerView.findViewWithTag("useImage" + item.getFid());
            }
            if (progressWheel == null) {
                progressWheel = (ProgressWheel) mRecyclerView.findViewWithTag("progressWheel" + item.getFid());
            }
            if (downloadTxt == null || useImage == null || progressWheel == null) {
                return;
            }
            File file = new File(item.getLocalPath());
            // && binds tighter than ||, so the row shows the use state when the local file exists
            // and the download finished, or when the font is the built-in default regardless of
            // any file.
            if (file.exists() && item.isFinish() || item.getUrl().equals("default_font_url")) {
                useImage.setVisibility(View.GONE);
                downloadTxt.setText(ResourceUtils.getString(R.string.read_set_font_begin_start_txt));
                downloadTxt.setSelected(true);
                downloadTxt.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            } else if (item.isStartDownload()) {
                useImage.setVisibility(View.GONE);
                downloadTxt.setText(ResourceUtils.getString(R.string.main_cancel));
                downloadTxt.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.VISIBLE);

            } else {
                useImage.setVisibility(View.GONE);
                downloadTxt.setText(ResourceUtils.getString(R.string.download_txt));
                downloadTxt.setSelected(false);
                downloadTxt.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
