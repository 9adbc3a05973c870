/*
 * Builds the reader font list: a synthetic system entry first, then the server fonts, merged with
 * their rows in the ReadFont table. fetchFonts rewrites each server font's row with a local path
 * in the download folder and a download flag. When the fetch or parse fails, the table's last
 * saved rows are used instead, so the list still shows offline.
 */
package com.nornenix.ebook.app.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.mvp.view.FontListView;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.StorageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader fonts: the system default plus the server's font list ("data" array, ReadFont field
 * names as keys). Fonts are kept in the ReadFont table, so the list and the download state
 * survive without network.
 */
public class FontLoader {
    private final FontListView view;

    public FontLoader(FontListView view) {
        this.view = view;
    }

    /** Loads off the UI thread; the view is called on that worker thread. */
    public void loadFonts() {
        AppGlobals.executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ReadFont> fonts = new ArrayList<>();
                // The default entry is built in memory each time and never saved; its "0" fid and
                // empty local path mark it apart from downloaded fonts.
                ReadFont system = new ReadFont();
                system.setFid("0");
                system.setFontname("Default");
                system.setUrl("default_font_url");
                system.setLocalPath("");
                system.setFinish(true);
                fonts.add(system);
                // fetchFonts never returns null here: on failure it falls back to the table, which
                // may be empty.
                fonts.addAll(fetchFonts());
                view.refreshFontsView(fonts);
            }
        });
    }

    private List<ReadFont> fetchFonts() {
        try {
            JSONObject json = DownloadManager.fetchJson(ApiUrls.getFontListUrl(), true);
            JSONArray data = json == null ? null : json.optJSONArray("data");
            if (data != null) {
                List<ReadFont> fonts = new Gson().fromJson(data.toString(), new TypeToken<List<ReadFont>>() {
                }.getType());
                for (ReadFont font : fonts) {
                    ReadFont stored = DataSupport.where("fid = ?", font.getFid()).findFirst(ReadFont.class);
                    // The file is named by the font name alone, so two fonts with the same name
                    // share one file.
                    File file = new File(StorageManager.getInstance().getDownloadDir(), font.getFontname());
                    font.setLocalPath(file.getAbsolutePath());
                    // The flag is true only when the old row was finished and the file is still on
                    // disk. For example, a deleted file resets it to false even though the row
                    // said finished.
                    font.setFinish(stored != null && stored.isFinish() && file.exists());
                    if (stored != null) {
                        // The old row is deleted before saving so each fid keeps a single row
                        // carrying the merged state.
                        stored.delete();
                    }
                    font.save();
                }
                return fonts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception or a response without a "data" array. It includes rows saved
        // in earlier fetches and any partly saved in this failed one.
        return DataSupport.findAll(ReadFont.class);
    }
}
