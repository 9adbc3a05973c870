/*
 * Bottom sheet dialog that stretches its window to full screen after creation. It also forces the
 * sheet into the expanded state every time the dialog starts.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;

/**
 * A bottom sheet whose window fills the screen (so a translucent status bar stays clear) and
 * that opens fully expanded.
 */
public class MyBottomSheetDialog extends BottomSheetDialog {
    public MyBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWindow can return null, for example when the dialog has no window, so the layout step
        // is skipped in that case.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // design_bottom_sheet is the design library's id for the sheet container. Because onStart
        // runs on every show, the sheet reopens expanded each time.
        View sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
