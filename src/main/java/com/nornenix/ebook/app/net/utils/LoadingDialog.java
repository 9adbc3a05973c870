/*
 * Builds the shared loading spinner dialog. The constructor is private, so create is the only
 * entry point; it applies the caller's back-button cancel choice and always blocks dismissal by
 * touching outside the dialog.
 */
package com.nornenix.ebook.app.net.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nornenix.ebook.app.R;

/**
 * The app's loading dialog (same look as the login/register screens' one).
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.progress_dialog);
        setContentView(R.layout.dialog_loading_layout);
        // The dialog theme's own window background would otherwise frame the layout; a transparent
        // drawable leaves only the layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static LoadingDialog create(Context context, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(cancelable);
        // Touch-outside dismissal is always off, even when cancelable is true, so only the back
        // key can cancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
