/*
 * Feeds the book store home list, where each Book's item type selects one of six row kinds:
 * section titles, grid books, list books, a category bar, a shelf ad and a featured book list.
 * Types 1 to 3 are bound per row in bindItem. Types 4, 5 and 6 each reuse one view inflated in the
 * constructor, so their content comes in through bindCategories and bindBlist or is loaded once by
 * loadAd. The ad controller is created on the first bind of the ad row and then driven by
 * resumeAd, pauseAd and destroyAd, and openDetail acts on the book last passed to bindBlist.
 */
package com.nornenix.ebook.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.ShelfAdManager;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.ui.activity.BookListCategoryActivity;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.widget.BookImageView;
import com.nornenix.ebook.app.widget.fancybuttons.FancyButton;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BookStoreAdapter extends BaseMultiItemQuickAdapter<Book, BaseViewHolder> {

    private Context context;
    /**
     * Single views inflated once and registered for types 4, 5 and 6; bindCategories, loadAd and
     * bindBlist write into these instances directly rather than through a view holder.
     */
    private View navigationView;
    private View adView;
    private View blistView;
    /**
     * Created lazily on the first bind of an ad row and null until then, which turns the lifecycle
     * methods into no-ops.
     */
    private ShelfAdManager adController;

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        bindItem(helper, item);
    }

    /**
     * The type numbers registered here are the values bindItem and the ad-close handler switch on,
     * so Book item types must use the same numbers.
     */
    public BookStoreAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(1, R.layout.item_book_store_title_layout);
        addItemType(2, R.layout.item_city_main_book_grid_view);
        addItemType(3, R.layout.item_book_store_list_layout);
        navigationView = View.inflate(context, R.layout.view_category_navigation_layou, null);
        addItemType(4, navigationView);
        adView = View.inflate(context, R.layout.view_shelf_ad_layout, null);
        addItemType(5, adView);
        blistView = View.inflate(context, R.layout.view_book_city_blist_layou, null);
        addItemType(6, blistView);
    }

    protected void bindItem(BaseViewHolder helper, Book data) {
        // Type 4 has nothing to bind per row because its tabs come from bindCategories; failures
        // in types 2 and 3 are printed so one bad row does not stop the list.
        switch (helper.getItemViewType()) {
            case 3:
                try {
                    BookImageView bookImageView = helper.getView(R.id.item_simple_book_image);
                    ImageLoaderHelper.displayImage(data.getImg(), bookImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    helper.setText(R.id.item_simple_book_name_txt, data.getName());
                    helper.setText(R.id.item_simple_book_simple_info_txt, data.getDesc());
                    helper.setText(R.id.item_simple_book_author_txt, data.getAuthor());
                    // The type label is shown only when a category name is present; otherwise
                    // it is hidden.
                    if (!TextUtils.isEmpty(data.getCName())) {
                        FancyButton typeTxt = helper.getView(R.id.item_simple_book_type_txt);
                        typeTxt.setText(data.getCName());
                        if (typeTxt.getVisibility() != View.VISIBLE) {
                            typeTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        helper.getView(R.id.item_simple_book_type_txt).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                helper.setText(R.id.item_simple_book_title_title_txt, data.getName());
                // The view-more button reports its clicks through the adapter's child-click
                // listener, so the host decides which section was tapped.
                helper.addOnClickListener(R.id.item_simple_book_view_more);
                break;
            case 2:
                try {
                    BookImageView bookImageView = helper.getView(R.id.item_simple_book_image);
                    ImageLoaderHelper.displayImage(data.getImg(), bookImageView);
                    helper.setText(R.id.item_simple_book_name_txt, data.getName());
                    helper.setText(R.id.item_simple_book_author_txt, data.getAuthor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // The ad row binds no item data, and loadAd only acts while no controller exists,
                // so rebinding the row as it scrolls back does not reload the ad.
                loadAd();
                break;
            case 6:
                helper.addOnClickListener(R.id.item_book_city_blist_image);
                break;
            case 4:
            default:
                break;
        }
    }

    /**
     * Holds whatever bindBlist last received, including null, and a null value makes openDetail do
     * nothing.
     */
    private Book book;
    private TextView nameView;
    private TextView infoView;
    private ImageView coverView;

    /**
     * Writes a featured list into the shared type-6 view. Each field is shown and set only when
     * its value is non-empty; an empty value leaves that view's earlier text and visibility
     * untouched, and a null book is stored but changes nothing on screen.
     */
    public void bindBlist(Book data) {
        book = data;
        if (book != null) {
            nameView = blistView.findViewById(R.id.item_book_city_blist_name);
            infoView = blistView.findViewById(R.id.item_book_city_blist_info);
            coverView = blistView.findViewById(R.id.item_book_city_blist_image);
            try {
                if (!TextUtils.isEmpty(book.getName())) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(book.getName());
                }
                if (!TextUtils.isEmpty(book.getDesc())) {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(book.getDesc());
                }
                if (!TextUtils.isEmpty(book.getImg())) {
                    coverView.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImageWithPlaceholder(book.getImg(),coverView,R.drawable.land_default_cover);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the detail screen for the held book, passing a BookElement with the book's id as list
     * id and its name as title under the "bookElement" extra.
     */
    public void openDetail() {
        if (book != null) {
            try {
                Intent intent = new Intent(context, BookListDetailActivity.class);
                BookElement bookElement = new BookElement();
                bookElement.setListId(book.getId());
                bookElement.setTitle(book.getName());
                intent.putExtra("bookElement", bookElement);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void bindCategories(List<Book> categories) {
        bindTabs(categories, navigationView);
    }

    private void bindTabs(List<Book> data, View itemView) {
        // Caps the count at the four tab views in the layout: with six categories only the first
        // four appear, while with two only tabs one and two are made visible and the other two are
        // not touched.
        int size = data.size() > 4 ? 4 : data.size();
        for (int i = 0; i < size; i++) {
            try {
                FancyButton itemTxt = null;
                if (i == 0) {
                    itemTxt = itemView.findViewById(R.id.item_view_category_tab_one);
                } else if (i == 1) {
                    itemTxt = itemView.findViewById(R.id.item_view_category_tab_two);
                } else if (i == 2) {
                    itemTxt = itemView.findViewById(R.id.item_view_category_tab_three);
                } else if (i == 3) {
                    itemTxt = itemView.findViewById(R.id.item_view_category_tab_four);
                }
                final Book item = data.get(i);
                itemTxt.setVisibility(View.VISIBLE);
                itemTxt.setText(item.getName());
                itemTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Classify classify = new Classify();
                            classify.setId(item.getId());
                            classify.setName(item.getName());
                            Intent intent = new Intent(context, BookListCategoryActivity.class);
                            intent.putExtra("title", classify.getName());
                            intent.putExtra("categoryId", classify.getId());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAd() {
        try {
            if (adController == null) {
                adController = new ShelfAdManager();
                // The controller is assigned before loadAds runs, so if the Activity cast or
                // loadAds throws, later binds still see a non-null controller and do not try
                // again.
                adController.loadAds((Activity) context, adView, AdConfig.getInstance().getBannerBsHome2(), new AdCloseListener() {
                    @Override
                    public void onAdEvent(int type) {
                        // On event type 41 the closed flag in AdConfig is set, the first row with
                        // item type 5 is removed and the controller destroyed; other event types
                        // are ignored.
                        if (type == 41) {
                            AdConfig.getInstance().bannerBsHome2Closed = true;
                            int count = getItemCount();
                            for (int i = 0; i < count; i++) {
                                if (getItem(i).getItemType() == 5) {
                                    // The loop stops at the first match, so only one ad row is
                                    // removed even if several exist.
                                    remove(i);
                                    break;
                                }
                            }
                            if (adController != null) {
                                adController.destroy();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like pauseAd and destroyAd, this only forwards to the controller once the ad row has created
     * it.
     */
    public void resumeAd() {
        if (adController != null) {
            adController.resume();
        }
    }

    public void pauseAd() {
        if (adController != null) {
            adController.pause();
        }
    }

    public void destroyAd() {
        if (adController != null) {
            adController.destroy();
        }
    }
}
