/*
 * Builds a bottom-sheet menu for one shelf book: a header with name, author, cover and a hint
 * line, and a four-column grid of icon-and-title actions. The set and order of actions depend on
 * whether the book is local and on the AdConfig publishHidden flag. Tapping an action forwards the
 * view and position to the caller's RecyclerItemClickListener and then dismisses the sheet, so the
 * caller must map positions to actions for each case itself. The cancel text and a sheet swiped to
 * hidden also close the dialog, and the caller shows it through getDialog().
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.BookMenuItem;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BookMenuDialog implements View.OnClickListener {

    /**
     * The sheet is created once in the constructor and never replaced, so getDialog and
     * dismissDialog always act on the same instance.
     */
    private MyBottomSheetDialog dialog ;
    private Context context ;

    public BookMenuDialog(Context context, CollectBook collectBook ,final BaseRecyclerAdapter.RecyclerItemClickListener listener){
        this.context = context ;
        dialog = new MyBottomSheetDialog(context, R.style.bottom_dialog_style);
        // Lets the sheet's window draw under a translucent status bar.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View view = LayoutInflater.from(context).inflate(R.layout.view_main_select_menu_layout, null) ;

        BookImageView imageView = (BookImageView) view.findViewById(R.id.dialog_menu_book_image);
        TextView bookNameTxt = (TextView) view.findViewById(R.id.dialog_menu_book_name_txt);
        TextView bookAuthorTxt = (TextView) view.findViewById(R.id.dialog_menu_book_author_txt);
        TextView bookHintTxt = (TextView) view.findViewById(R.id.dialog_menu_book_new_chapter_txt);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_menu_book_recyclerview);
        // Four columns: the four local-book actions fill one row, and the eight online-book
        // actions fill two.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setHasFixedSize(true);

        // A null book leaves the header texts and image as the layout defines them, while the menu
        // below falls into the online-book branch.
        if (collectBook != null)
        {
            bookNameTxt.setText(collectBook.getName());
            bookAuthorTxt.setText(collectBook.getAuthor());
            imageView.setTag(collectBook.getCollectId());
            if (collectBook.isLocalBook(collectBook.getFileType())) {
                bookHintTxt.setText(ResourceUtils.getString(R.string.main_edit_local_book_txt));
                imageView.setImageResource(R.drawable.import_book_deafault);
            } else {
                // The hint is the newest-chapter label directly followed by the last chapter name,
                // with no separator added here.
                bookHintTxt.setText(ResourceUtils.getString(R.string.newest_hint_txt) + collectBook.getLastCapterName());
                ImageLoaderHelper.displayImage(collectBook.getIcon(), imageView);
            }
        }

        ImageView newFlagView = (ImageView) view.findViewById(R.id.item_book_shelf_new_flag_view);
        // The new-flag shows only for a non-null book whose isNew() is true; otherwise it is GONE
        // and takes no space.
        if(collectBook != null && collectBook.isNew()){
            newFlagView.setVisibility(android.view.View.VISIBLE);
        }else{
            newFlagView.setVisibility(android.view.View.GONE);
        }

        final BookMenuAdapter adapter = new BookMenuAdapter(this.context) ;
        List<BookMenuItem> items = new ArrayList<>();
        // Local books get four actions in this order: stick or unstick, catalogue, delete, rename.
        // With publishHidden set, the stick, catalogue and delete titles use other strings, but
        // the icons and positions stay the same.
        if (collectBook != null && collectBook.isLocalBook(collectBook.getFileType())){
            if (AdConfig.getInstance().publishHidden){
                // A non-empty stick time means the book is already stuck, so the first action
                // offers to unstick it.
                if(!TextUtils.isEmpty(collectBook.getStickTime())){
                    items.add(createMenuItem(R.drawable.bs_lmenu_topall, R.string.main_menu_pop_unstick));
                }else{
                    items.add(createMenuItem(R.drawable.bs_lmenu_topall, R.string.main_menu_pop_stick));
                }
                items.add(createMenuItem(R.drawable.bs_lmenu_dir, R.string.book_catalogue_txt));
                items.add(createMenuItem(R.drawable.bs_lmenu_del, R.string.main_delete));
                items.add(createMenuItem(R.drawable.bs_lmenu_rename, R.string.main_menu_pop_book_rename));
            }else {
                if(!TextUtils.isEmpty(collectBook.getStickTime())){
                    items.add(createMenuItem(R.drawable.bs_lmenu_topall, R.string.main_menu_pop_unstick));
                }else{
                    items.add(createMenuItem(R.drawable.bs_lmenu_topall, R.string.main_menu_pop_stick_book));
                }
                items.add(createMenuItem(R.drawable.bs_lmenu_dir, R.string.main_menu_pop_book_catalogue));
                items.add(createMenuItem(R.drawable.bs_lmenu_del, R.string.main_menu_pop_book_delete));
                items.add(createMenuItem(R.drawable.bs_lmenu_rename, R.string.main_menu_pop_book_rename));
            }
        }else{
            // Online books, and a null book, get eight actions: info, catalogue, comment,
            // download, stick or unstick, delete, clear cache, share. Stick or unstick sits at
            // position 4 here but at 0 for local books.
            items.add(createMenuItem(R.drawable.bs_lmenu_detail, R.string.main_menu_pop_book_info));
            items.add(createMenuItem(R.drawable.bs_lmenu_dir, R.string.main_menu_pop_book_catalogue));
            items.add(createMenuItem(R.drawable.bs_lmenu_recommend, R.string.main_menu_pop_book_comment));
            items.add(createMenuItem(R.drawable.bs_lmenu_download, R.string.main_menu_pop_book_download));
            if(collectBook != null && !TextUtils.isEmpty(collectBook.getStickTime())){
                items.add(createMenuItem(R.drawable.bs_lmenu_topall, R.string.main_menu_pop_unstick));
            }else{
                items.add(createMenuItem(R.drawable.bs_lmenu_topall, R.string.main_menu_pop_stick_book));
            }
            items.add(createMenuItem(R.drawable.bs_lmenu_del, R.string.main_menu_pop_book_delete));
            items.add(createMenuItem(R.drawable.bs_lmenu_clear, R.string.main_menu_pop_book_clear_cache));
            items.add(createMenuItem(R.drawable.bs_lmenu_share, R.string.main_menu_pop_book_share));
        }

        adapter.addItems(items);
        recyclerView.setAdapter(adapter);
        // The caller's listener runs first with the adapter position, and the sheet is dismissed
        // even when no listener was passed.
        adapter.bindItemClick(new BaseRecyclerAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null)
                {
                    listener.onItemClick(view, position);
                }

                dismissDialog();
            }
        });

        View cancelTxt = view.findViewById(R.id.pop_cancel_txt);
        cancelTxt.setOnClickListener(this);

        dialog.setContentView(view) ;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // This must run after setContentView, because it looks up the design_bottom_sheet
        // container that the sheet builds around the content.
        preventHiddenState(dialog); //监听事件
    }

    public BottomSheetDialog getDialog(){
        return dialog ;
    }

    /**
     * sheet被隐藏时关闭对话框，并将状态重置为折叠
     */
    public static void preventHiddenState(@Nullable final BottomSheetDialog dialog){
        // Gets the behavior of the design_bottom_sheet container through the dialog's delegate.
        // The callback set below replaces any callback already set on that behavior.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.getDelegate().
                findViewById(R.id.design_bottom_sheet));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the sheet is swiped fully down, the dialog is dismissed and the behavior is
                // reset to collapsed, so the next show() opens at the collapsed height instead of
                // staying hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.dismiss();
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        });
    }

    public void dismissDialog()
    {
        // The isShowing check makes repeated calls from an item click, the cancel text or the
        // caller do nothing once the sheet is closed.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    private BookMenuItem createMenuItem(int resId, int str)
    {
        // The title string is resolved right away, so each BookMenuItem holds the text itself,
        // next to the icon's resource id.
        return new BookMenuItem(resId, ResourceUtils.getString(str)) ;
    }

    @Override
    public void onClick(View v) {
        // The cancel text is the only view registered with this listener.
        if (v.getId() == R.id.pop_cancel_txt) {
            dismissDialog();
        }
    }

    /**
     * Binds each BookMenuItem to one grid cell, setting its icon resource and title text, and uses
     * one layout for every view type.
     */
    private class BookMenuAdapter extends BaseRecyclerAdapter<BookMenuItem> {

        public BookMenuAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.item_menu_simplen_layout;
        }

        @Override
        public void convertItem(BaseViewHolder holder, int position, BookMenuItem item) {
            holder.setImageResource2(R.id.item_sinple_menu_image, item.getResId()) ;
            holder.setText(R.id.item_sinple_menu_txt, item.getTitle());
        }
    }
}
