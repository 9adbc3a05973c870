/*
 * Generic view contract through which a presenter of type P is attached.
 */
package com.nornenix.ebook.app.mvp;

public interface BaseView<P> {
    void setPresenter(P presenter);
}
