/*
 * A bottom-anchored, full-width dialog with a create button, a "my" button and a cancel row, whose
 * layout is picked from the night-mode setting at construction. Either button forwards the clicked
 * view to the caller's SafeClickListener, and any click then dismisses the dialog.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.SafeClickListener;

public class ElementMenuDialog extends AppCompatDialog implements View.OnClickListener {

    private SafeClickListener listener ;

    public ElementMenuDialog(Context context, SafeClickListener l) {
        super(context, R.style.signin_dialog_style);
        this.listener = l;

        View view = null ;
        // Night mode is read only once, here, so switching mode later does not restyle a dialog
        // that is already built.
        if (UserSettings.getInstance().isNightMode()) {
            view = View.inflate(context, R.layout.view_element_menu_layout_night, null);
        }
        else
        {
            view = View.inflate(context, R.layout.view_element_menu_layout, null);
        }
        setContentView(view);

        android.view.Window window = getWindow() ;
        android.view.WindowManager.LayoutParams lp = window.getAttributes() ;
        // The raw screen width in pixels is applied along with bottom gravity, so the dialog spans
        // the whole bottom edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        window.setGravity(android.view.Gravity.BOTTOM) ;
        window.setWindowAnimations(R.style.anim_popup_dir_icon);

        view.findViewById(R.id.dialog_element_create_bt).setOnClickListener(this);
        view.findViewById(R.id.dialog_element_my_bt).setOnClickListener(this);

        view.findViewById(R.id.pop_cancel_txt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel has no handling of its own and falls through to the dismiss below.
        if (v.getId() == R.id.pop_cancel_txt)
        {

        }
        else if (v.getId() == R.id.dialog_element_create_bt)
        {
            listener.onClick(v);
        }
        else if (v.getId() == R.id.dialog_element_my_bt)
        {
            listener.onClick(v);
        }
        // Dismiss runs after the listener, so the caller handles the click while the dialog is
        // still showing.
        dismiss();
    }
}
