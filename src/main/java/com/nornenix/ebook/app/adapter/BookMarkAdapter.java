/*
 * Shows bookmarks with title, content and save time, and supports an edit mode in which rows can
 * be ticked for a batch action. Selection is kept in a map keyed by novel id, chapter id and page
 * rather than by position, so a row stays ticked when the list is rebound. setEditMode turns
 * ticking on or off, toggleSelection flips one row, and takeSelected passes every ticked bookmark
 * to a presenter and empties the selection.
 */
package com.nornenix.ebook.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.BookMark;
import com.nornenix.ebook.app.presenter.BookMarkPresenter;
import com.nornenix.ebook.app.utils.date.DateUtils2;

import java.util.HashMap;
import java.util.Map;

public class BookMarkAdapter extends BaseQuickAdapter<BookMark, BaseViewHolder> {

    /**
     * A colour of 0 means the layout's own colours are kept; setColors can change both later for
     * theme switches.
     */
    private int titleColor;
    private int contentColor;
    private boolean editMode;
    /**
     * Maps the value from markKey to its bookmark, so two BookMark objects with the same novel,
     * chapter and page count as one selection.
     */
    private Map<String, BookMark> selectedMarks = new HashMap<>();

    @Override
    protected void convert(BaseViewHolder helper, BookMark item) {
        bindItem(helper,item);
    }

    public BookMarkAdapter(int titleColor,int contentColor) {
        super(R.layout.item_bookmark_view);
        this.titleColor = titleColor;
        this.contentColor = contentColor;
    }

    public void setColors(int titleColor, int contentColor) {
        this.titleColor = titleColor;
        this.contentColor = contentColor;
    }

    protected void bindItem(BaseViewHolder helper, BookMark mark) {

        TextView titleText = helper.getView(R.id.item_bookmark_list_title_txt);
        titleText.setText(mark.getName());

        TextView contentText = helper.getView(R.id.item_bookmark_list_content_txt);
        contentText.setText(mark.getContent());

        TextView timeText = helper.getView(R.id.item_bookmark_list_time_txt);
        // saveTime must be a number in string form, in the units DateUtils2.formatDate expects.
        // Anything else makes parseLong throw out of bindItem, since there is no try block here.
        timeText.setText(DateUtils2.formatDate(Long.parseLong(mark.getSaveTime())));

        if(titleColor != 0){
            titleText.setTextColor(titleColor);
        }

        if(contentColor != 0){
            contentText.setTextColor(contentColor);
            timeText.setTextColor(contentColor);
        }

        ImageView selectImage = helper.getView(R.id.item_bookmark_select_image);
        if(editMode){
            selectImage.setVisibility(View.VISIBLE);
        }else{
            selectImage.setVisibility(View.GONE);
        }

        // The tick image is set even when edit mode is off, so it is already correct when the row
        // becomes visible again.
        if(selectedMarks.containsKey(markKey(mark))){
            selectImage.setImageResource(R.drawable.sj_hook_select);
        }else{
            selectImage.setImageResource(R.drawable.sj_hook);
        }
    }

    public void setEditMode(boolean enable){
        try{
            editMode = enable;
            // Leaving edit mode drops every selection; the full refresh then hides the tick boxes
            // on all rows.
            if (!enable) {
                selectedMarks.clear();
            }
            notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Returns the count after the flip, for example 3 after ticking a fourth mark and unticking
     * one. pos is used only to refresh that single row.
     */
    public int toggleSelection(BookMark bookMark, int pos) {
        try {
            String key = markKey(bookMark);
            if (selectedMarks.containsKey(key)) {
                selectedMarks.remove(key);
            } else {
                selectedMarks.put(key,bookMark);
            }
            notifyItemChanged(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedMarks.size();
    }

    /**
     * Returns the count left afterwards. That is 0 once the loop and the clear finish, or the
     * count still in the map if addMark throws partway, because the clear is then skipped. No row
     * refresh is triggered here.
     */
    public int takeSelected(BookMarkPresenter presenter) {
        try {
            for (Map.Entry<String, BookMark> entry : selectedMarks.entrySet()) {
                presenter.addMark(entry.getValue());
            }
            selectedMarks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedMarks.size();
    }

    /**
     * Novel 12, chapter 5, page 3 gives "12-5-3".
     */
    private String markKey(BookMark mark){
        return mark.getNovelId() + "-" + mark.getChapterId() + "-" + mark.getReadPage();
    }

}
