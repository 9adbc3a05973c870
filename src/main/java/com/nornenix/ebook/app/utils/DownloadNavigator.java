/*
 * Starts the download list through AppNavigator, and opens or closes the input method either for a
 * given EditText or for whatever view currently has focus.
 */
package com.nornenix.ebook.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.ui.activity.DownloadTxtListActivity;

/**
 * Opens the download list, and shows or hides the soft keyboard.
 */
public class DownloadNavigator {

    public static void open(Activity activity) {
        AppNavigator.getInstance().startActivity(activity, new Intent(activity, DownloadTxtListActivity.class));
    }

    public static void showSoftInput(EditText editText, Context context) {
        // Focus comes first, because the input method attaches to the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the edit text's window token; a view that is not attached has none, and then
            // nothing is hidden.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no token to hide from, so nothing happens.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
