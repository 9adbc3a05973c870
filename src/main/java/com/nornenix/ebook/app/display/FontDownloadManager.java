/*
 * Tracks font downloads by URL and reports each state change on the EventBus. startDownload
 * registers the font in fontMap and starts the download. The success and error callbacks look the
 * font up again by the URL they receive, update its flags and post the same event; success also
 * marks the font finished in the database. The event carries only the font, so its finish and
 * start-download flags are what tell the states apart.
 */
package com.nornenix.ebook.app.display;

import android.content.ContentValues;
import android.content.Context;

import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.net.manager.DownloadListener2;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.utils.EventMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class FontDownloadManager {
    private static FontDownloadManager instance;
    public Map<String, ReadFont> fontMap = new HashMap();

    public static FontDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FontDownloadManager.class) {
                if (instance == null) {
                    instance = new FontDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every state change posts this one action name with the font as data, so listeners must read
     * the font's flags to learn what happened.
     */
    public void postDownloadStart(ReadFont font) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("cache_download_font_start");
        eventMessage.setData(font);
        EventBus.getDefault().post(eventMessage);
    }

    public ReadFont getFont(String url) {
        if (this.fontMap.containsKey(url)) {
            return this.fontMap.get(url);
        }
        return null;
    }

    public boolean hasFont(String url) {
        return this.fontMap.containsKey(url);
    }

    /**
     * The font stays in fontMap after cancelling, so hasFont and getFont still return it.
     */
    public void cancelDownload(ReadFont font) {
        if (font != null) {
            font.setFinish(false);
            font.setStartDownload(false);
            postDownloadStart(font);
            DownloadManager.cancel(font.getUrl());
        }
    }

    public void startDownload(Context context, ReadFont font) {
        if (font != null) {
            font.setFinish(false);
            font.setStartDownload(true);
            postDownloadStart(font);
            this.fontMap.put(font.getUrl(), font);
            final String url = font.getUrl();
            DownloadManager.with(context).url(url).fileName(font.getFontname()).overwrite(true).start(new DownloadListener2() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                }

                @Override
                public void onSuccess(File file, String url) {
                    ReadFont font = FontDownloadManager.this.fontMap.get(url);
                    if (font != null) {
                        font.setFinish(true);
                        font.setStartDownload(false);
                        FontDownloadManager.this.postDownloadStart(font);
                        ContentValues values = new ContentValues();
                        values.put("isFinish", Boolean.valueOf(true));
                        // Only the isFinish column is written, for every row whose fid matches
                        // this font.
                        DataSupport.updateAll(ReadFont.class, values, "fid = ?", font.getFid());
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onError(Exception e, String url) {
                    ReadFont font = FontDownloadManager.this.fontMap.get(url);
                    if (font != null) {
                        font.setFinish(false);
                        font.setStartDownload(false);
                        FontDownloadManager.this.postDownloadStart(font);
                    }
                    // The entry is removed even when no font was found, so a failed URL is no
                    // longer reported by hasFont, while a successful download stays in the map.
                    FontDownloadManager.this.fontMap.remove(url);
                }
            });
        }
    }
}
