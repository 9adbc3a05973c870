/*
 * Receives the stored footprint records of opened books.
 */
package com.nornenix.ebook.app.mvp.view;

import com.nornenix.ebook.app.bean.Footprint;

import java.util.List;

public interface FootprintView {
    void onFootprintsLoaded(List<Footprint> footprints);
}
