/*
 * Lists search-result books using two item types: type 1 binds a book row, and type 2 is one ad
 * view built in the constructor inside a copy of the same row layout. The controls on each row
 * depend on a mode fixed at construction. Outside edit mode a plus icon or an "added" label
 * reflects addedIds; in edit mode a checkbox reflects selectedBooks, and books found in
 * collectedBooks cannot be picked. toggleCollect fills addedIds from a BookDao lookup, and the ad
 * methods at the end forward lifecycle calls to the ad view.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdListNativeItemView;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchResultAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter {
    /**
     * Both labels are resolved once from resources in the constructor.
     */
    private String selectLabel;
    private String addLabel;
    private boolean editMode;
    private BookDao collectManager;
    /**
     * A linked map keeps the order in which books were picked, so iterating getSelectedBooks
     * follows that order.
     */
    private LinkedHashMap<String, Book> selectedBooks;
    /**
     * Starts empty, so no row is disabled until setCollectedBooks supplies a map.
     */
    private Map<String, Book> collectedBooks;
    /**
     * Used as a set: each key and its value are the same collect ID.
     */
    private Map<String, String> addedIds;

    private AdListNativeItemView adView;
    /**
     * False until the ad row is bound for the first time; rotation only starts on binds after that
     * one.
     */
    private boolean headerShown;

    public SearchResultAdapter(Context context, boolean editMode) {
        super(null);
        selectLabel = ResourceUtils.getString(R.string.element_fixate_select_txt);
        addLabel = ResourceUtils.getString(R.string.element_fixate_add_txt);
        selectedBooks = new LinkedHashMap<>();
        collectedBooks = new HashMap<>();
        addedIds = new HashMap<>();
        this.editMode = editMode;
        collectManager = new BookDao();
        // 数据
        addItemType(1, R.layout.item_search_result_list_view);

        // 广告
        if (adView == null) {
            // The ad sits inside a row inflated from the book layout, with the checkbox or plus
            // icon shown to match the mode, so it looks like a result row.
            View bookAdParent = View.inflate(context, R.layout.item_search_result_list_view, null);
            // 收藏管理更改试图
            if (this.editMode) {
                ImageView mEditImage = (ImageView) bookAdParent.findViewById(R.id.cb_choose);
                mEditImage.setVisibility(View.VISIBLE);
                mEditImage.setSelected(false);
            } else {
                ImageView mEditImage = (ImageView) bookAdParent.findViewById(R.id.item_book_shelf_edit_image);
                mEditImage.setImageResource(R.drawable.search_plus);
                mEditImage.setVisibility(View.VISIBLE);
            }
            adView = new AdListNativeItemView(context, com.nornenix.ebook.app.ad.AdConfig.getInstance().getSearchNative(), bookAdParent, false);
        }
        // 广告
        addItemType(2, adView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindBook(helper, (Book) item);
    }

    /**
     * Dispatches on the holder's view type. For book rows, each try block catches and logs its own
     * exceptions, so a failure while filling the image or text does not stop the controls from
     * being set up.
     */
    protected void bindBook(BaseViewHolder helper, Book mBook) {
        switch (helper.getItemViewType()) {
            case 1:
                BookImageView mSimpleBookImage;
                try {
                    mSimpleBookImage = (BookImageView) helper.getView(R.id.item_simple_book_image);
                    ImageLoaderHelper.displayImage(mBook.getImg(), mSimpleBookImage);
                    String name = mBook.getName();
                    helper.setText(R.id.item_simple_book_name_txt, name);
                    helper.setText(R.id.item_simple_book_type_txt, mBook.getCName() + " | " + mBook.getAuthor());
                    helper.setText(R.id.item_simple_book_simple_info_txt, mBook.getDesc());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //小说操作玩法显示与隐藏
                try {
                    ImageView mEditImage = (ImageView) helper.getView(R.id.item_book_shelf_edit_image);
                    ImageView mCbChoose = (ImageView) helper.getView(R.id.cb_choose);
                    TextView mChooseTv = (TextView) helper.getView(R.id.tv_choose);
                    String bookId = mBook.getId();
                    // Enabled is reset on each bind because a recycled row may have been disabled
                    // by the collected-book branch below.
                    helper.itemView.setEnabled(true);

                    if (!editMode) {
                        mEditImage.setVisibility(View.VISIBLE);

                        // An added book hides the plus icon and shows the "added" label in its
                        // place.
                        if (addedIds.containsKey(bookId)) {
                            mEditImage.setImageResource(R.drawable.search_select);
                            mEditImage.setVisibility(View.GONE);

                            mChooseTv.setText(addLabel);
                            mChooseTv.setVisibility(View.VISIBLE);
                        } else {
                            // A book that is not added shows the plus icon and hides the label.
                            mEditImage.setImageResource(R.drawable.search_plus);
                            mChooseTv.setVisibility(View.GONE);


                        }

                    } else {
                        // In edit mode a book already in collectedBooks cannot be picked. Its
                        // checkbox is hidden, the label is shown, and the row is disabled so its
                        // clicks are ignored.
                        if(collectedBooks.containsKey(bookId)) {
                            mChooseTv.setText(selectLabel);
                            mChooseTv.setVisibility(View.VISIBLE);
                            mCbChoose.setVisibility(View.GONE);
                            helper.itemView.setEnabled(false);
                        } else {
                            mChooseTv.setVisibility(View.GONE);
                            mCbChoose.setVisibility(View.VISIBLE);
                            // The checkbox state is set explicitly both ways, because a recycled
                            // row may still carry the state of another book.
                            if (selectedBooks.containsKey(bookId)) {
                                mCbChoose.setSelected(true);
                            } else {
                                mCbChoose.setSelected(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 小说加入到收藏
                helper.addOnClickListener(R.id.item_book_shelf_edit_image);
                helper.addOnClickListener(R.id.cb_choose);
                break;
            case 2:
                // The first bind only marks the ad row as shown; every later bind starts rotation.
                if (headerShown) {
                    adView.startRotation();
                }
                headerShown = true;
                break;
        }
    }

    /**
     * 切换多选按钮状态
     */
    public int toggleSelection(int position) {
        Book book = (Book) getItem(position);

        if (selectedBooks.containsKey(book.getId())) {
            selectedBooks.remove(book.getId());
        } else {
            selectedBooks.put(book.getId(), book);
        }

        notifyItemChanged(position);

        return selectedBooks.size();
    }

    /**
     * 清除多选按钮状态
     */
    public void clearSelection() {
        // A full refresh is used because any row may have had its checkbox set.
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live linked map, not a copy.
     */
    public Map<String, Book> getSelectedBooks() {
        return selectedBooks;
    }

    /**
     * 收藏操作
     */
    public String toggleCollect(String collectId, String name, String author) {
        try {
            CollectBook book;
            if (!TextUtils.isEmpty(collectId)) {
                book = collectManager.findCollectBook(collectId);
            } else {
                book = collectManager.findCollectBookByName(name, author);
            }

            // The ID is only filled in when none was given; a given ID is kept as it is.
            if (TextUtils.isEmpty(collectId) && null != book) {
                collectId = book.getCollectId();
            }

            try {
                if (null != book) {
                    addedIds.put(collectId, collectId);
                } else {
                    addedIds.remove(collectId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collectId;
    }

    /**
     * 是否添加
     */
    public boolean isAdded(String collectId) {
        // True only after toggleCollect found a record for this ID and has not removed it since.
        return addedIds.containsKey(collectId);
    }

    /**
     * 设置收藏id集合
     */
    public void setCollectedBooks(Map<String, Book> collectedBooks) {
        // Stored by reference, so later changes to the caller's map are seen at the next bind.
        this.collectedBooks = collectedBooks;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        if (null != adView) {
            adView.loadAdSources(null);
        }
    }

    /**
     * 恢复广告
     */
    public void resumeAd() {
        if (null != adView) {
            adView.resume();
        }
    }

    /**
     * 暂停广告
     */
    public void pauseAd() {
        if (null != adView) {
            adView.pause();
        }
    }

    /**
     * 销毁广告
     */
    public void destroyAd() {
        if (null != adView) {
            adView.destroy();
        }
    }
}
