/*
 * Single-method callback that hands back its result as Object, so the receiver casts it to
 * whatever type the caller produced.
 */
package com.nornenix.ebook.app.callback;

public interface ResultCallback {
    void onResult(Object result);
}
