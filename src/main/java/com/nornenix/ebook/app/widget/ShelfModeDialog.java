/*
 * A bottom-sheet picker showing shelf display modes as a vertical list of strings, with the row
 * whose index equals selectedMode drawn as selected. A tapped row forwards its view and position
 * to the caller's listener, then the sheet closes; the cancel view and a swipe to hidden close it
 * too. setSelectedMode reopens the sheet: it stores the new index, rebinds the rows and shows the
 * sheet. selectedMode is shared with the inner adapter, which reads it on every bind.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.utils.SafeClickListener;

import java.util.List;

import org.litepal.LitePalApplication;

public class ShelfModeDialog {

    private RecyclerView recyclerView ;
    private MyBottomSheetDialog dialog ;
    private Context context ;
    /**
     * Index in the models list of the highlighted row; a value outside the list's range highlights
     * nothing.
     */
    private int selectedMode ;
    private BaseRecyclerAdapter.RecyclerItemClickListener itemClickListener ;

    public ShelfModeDialog(Context context, List<String> models, int selectedMode, BaseRecyclerAdapter.RecyclerItemClickListener listener) {

        this.context = context ;
        dialog = new MyBottomSheetDialog(context, R.style.bottom_dialog_style);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.selectedMode = selectedMode ;
        this.itemClickListener = listener ;
        View contentView = View.inflate(context, R.layout.dialog_select_shelf_mode, null) ;
        // initViews must run before setupList, because setupList attaches its adapter to the
        // recyclerView found there.
        initViews(contentView) ;
        setupList(models) ;
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Registered after setContentView, since it looks up the sheet container that exists only
        // once content is set.
        preventHiddenState(dialog);
    }

    private void initViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.dialog_select_shelf_list_mode_rv) ;
        // The layout manager uses the LitePal application context rather than the dialog's
        // context.
        recyclerView.setLayoutManager(new LinearLayoutManager(LitePalApplication.getContext()));
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(cancelListener);
    }
    private void setupList(List<String> models) {
        ShelfModeAdapter adapter = new ShelfModeAdapter(context) ;
        adapter.addItems(models);
        recyclerView.setAdapter(adapter);
        adapter.bindItemClick(new BaseRecyclerAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null listener is allowed, and the tapped row still closes the sheet.
                if (itemClickListener != null)
                {
                    itemClickListener.onItemClick(view, position);
                }

                dismissDialog() ;
            }
        });
    }

    public BottomSheetDialog getDialog(){
        return dialog ;
    }

    /**
     * sheet被隐藏时关闭对话框，并将状态重置为折叠
     */
    public static void preventHiddenState(@Nullable final BottomSheetDialog dialog){
        // Gets the behavior behind the design_bottom_sheet container; setting this callback
        // replaces any earlier one on that behavior.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.getDelegate().
                findViewById(R.id.design_bottom_sheet));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Dismissing and then resetting to collapsed keeps the next show() from
                    // reopening an already hidden sheet.
                    dialog.dismiss();
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        });
    }

    /**
     * 设置选中的模式并显示对话框
     */
    public void setSelectedMode(int selectedMode) {
        // For example, with two modes, selectedMode 0 and a call with 1, both rows are rebound, so
        // the second row turns selected and the first loses it before the sheet shows.
        this.selectedMode = selectedMode;
        recyclerView.getAdapter().notifyDataSetChanged(); ;
        getDialog().show() ;
    }

    public void dismissDialog() {
        // The isShowing guard makes this do nothing when the sheet is already closed, whether
        // through a row tap, cancel or a swipe.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    private SafeClickListener cancelListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Only the cancel view uses this listener.
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    dismissDialog() ;
                    break ;
            }
        }
    };

    public class ShelfModeAdapter extends BaseRecyclerAdapter<String> {

        public ShelfModeAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.item_shelf_select_mode_layout;
        }

        @Override
        public void convertItem(BaseViewHolder holder, int position, String s) {
            TextView tv = holder.getTextView(R.id.item_simple_txt) ;
            tv.setText(s);
            // Selection is compared with the adapter position, so the order of the models must
            // match the index the caller passes as selectedMode.
            tv.setSelected(selectedMode == position);
        }
    }
}
