/*
 * A bottom-anchored, full-width dialog offering two book-cache choices and a cancel row. Either
 * choice forwards the clicked view to the SafeClickListener given at construction, so the caller
 * tells them apart by view id, and every click, cancel included, then dismisses the dialog.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.SafeClickListener;

public class BookCacheDialog extends AppCompatDialog implements View.OnClickListener{

    private SafeClickListener listener ;
    public BookCacheDialog(Context context, SafeClickListener l) {
        super(context, R.style.signin_dialog_style);
        this.listener = l;
        View view = View.inflate(context, R.layout.view_select_book_cache_layout, null);
        setContentView(view);

        android.view.Window window = getWindow() ;
        android.view.WindowManager.LayoutParams lp = window.getAttributes() ;
        // The width is set to the raw screen width in pixels before the attributes are reapplied,
        // so the dialog spans edge to edge whatever width its style gives it.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        window.setGravity(android.view.Gravity.BOTTOM) ;
        window.setWindowAnimations(R.style.anim_popup_dir_icon);

        view.findViewById(R.id.pop_book_cache_all_txt).setOnClickListener(this);
        view.findViewById(R.id.pop_book_cache_at_txt).setOnClickListener(this);

        view.findViewById(R.id.pop_cancel_txt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel needs no handling of its own and falls through to the shared dismiss below.
        if (v.getId() == R.id.pop_cancel_txt)
        {

        }
        else if (v.getId() == R.id.pop_book_cache_all_txt)
        {
            listener.onClick(v);
        }
        else if (v.getId() == R.id.pop_book_cache_at_txt)
        {
            listener.onClick(v);
        }
        // This runs after the listener call, so the dialog is still showing while the caller
        // reacts to the click.
        dismiss();
    }
}
