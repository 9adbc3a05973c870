/*
 * A non-focusable, full-width popup holding a select-all button and a delete button. Both clicks
 * go straight to the caller's SafeClickListener, which tells them apart by view id. The caller
 * keeps the labels in step with its selection through updateCount or updateButtons, which put the
 * selected count into the delete label and can switch select-all to a cancel label.
 */
package com.nornenix.ebook.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;

public class EditPopupWindow extends PopupWindow implements View.OnClickListener{

    private Button selectAllButton,deleteButton ;
    private SafeClickListener listener ;
    public EditPopupWindow(Activity activity, SafeClickListener listener)
    {
        // Without custom labels, the buttons keep the layout's text.
        this(activity, listener, null) ;
    }

    public EditPopupWindow(Activity activity, SafeClickListener listener, String[] setText)
    {
        this.listener = listener ;
        View view = View.inflate(activity, R.layout.view_select_and_remove_popview, null) ;
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is neither focusable nor outside-touchable, so the screen behind it keeps
        // getting touches and key events while it shows.
        setFocusable(false);
        setOutsideTouchable(false) ;
        setBackgroundDrawable(new ColorDrawable(Color. TRANSPARENT));
        this.selectAllButton = (Button) view.findViewById(R.id.edit_select_all_bt) ;
        this.selectAllButton.setOnClickListener(this);
        this.deleteButton = (Button) view.findViewById(R.id.edit_delete_bt) ;
        this.deleteButton.setOnClickListener(this);
        if (setText != null)
        {
            // Labels are read by index: [0] for select-all and [1] for delete. An array shorter
            // than two is caught and printed, and select-all may already have been relabeled.
            try
            {
                this.selectAllButton.setText(setText[0]);
                this.deleteButton.setText(setText[1]);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void updateCount(int cnt)
    {
        // Passing -1 as isAll never reaches the cancel label, so select-all always reads as
        // select-all here.
        updateButtons(cnt, -1) ;
    }

    public void updateButtons(int cnt, int isAll)
    {
        // For example, cnt 3 puts "3" into the batch-delete string, while cnt 0 or below falls
        // back to the plain delete label. Both branches reset select-all first.
        if (cnt > 0)
        {
            deleteButton.setText(ResourceUtils.getString(R.string.main_delete_batch, String.valueOf(cnt)));
            selectAllButton.setText(ResourceUtils.getString(R.string.main_select_all)) ;
        }
        else
        {
            deleteButton.setText(ResourceUtils.getString(R.string.main_delete));
            this.selectAllButton.setText(ResourceUtils.getString(R.string.main_select_all)) ;
        }

        // isAll works as a flag: any positive value replaces the select-all label set above with
        // the cancel-select-all label.
        if (isAll > 0)
        {
            selectAllButton.setText(ResourceUtils.getString(R.string.main_cancel_select_all));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.edit_select_all_bt:
                listener.onClick(v);
                break;

            case R.id.edit_delete_bt:
                listener.onClick(v);
                break;
        }
    }
}
