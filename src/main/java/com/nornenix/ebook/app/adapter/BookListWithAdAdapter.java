/*
 * Lists books in the simple book row, with one extra row type that holds a native ad view, and can
 * put top-three rank badges on the first rows. The constructor builds the ad view from the given
 * context and ad JSON, then registers it as type 2 beside the type 1 book layout. bindItem fills
 * only type 1 rows, so the ad row binds itself. resume, pause and destroy forward the host's
 * lifecycle to that one ad view; call them from the matching lifecycle callbacks of the host
 * screen.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdListNativeItemView;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

import org.json.JSONObject;

/**
 * Describe: 内容type 分类
 */
public class BookListWithAdAdapter extends BaseMultiItemQuickAdapter<Book, BaseViewHolder> {

    /**
     * Fixed at construction; it drives both the badge logic in bindItem and the ad view's own rank
     * display.
     */
    private boolean showRank;
    /**
     * A single ad view is shared by the adapter for its whole life and is the only target of the
     * lifecycle methods.
     */
    private AdListNativeItemView adView;

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        bindItem(helper,item);
    }

    public BookListWithAdAdapter(Context context,JSONObject adSource) {
        this(context,adSource,false);
    }

    public BookListWithAdAdapter(Context context,JSONObject ads, boolean showRank) {
        super(null);
        this.showRank = showRank;
        addItemType(1, R.layout.item_simple_book_list_view);
        // A separate book row is inflated outside any parent so the ad view can lay its content
        // out like a normal book row.
        View itemView = View.inflate(context,R.layout.item_simple_book_list_view,null);
        adView = new AdListNativeItemView(context,ads,itemView);
        if(showRank){
            adView.setShowRank(true);
        }
        // Type 2 is registered with the ad view object itself rather than a layout id.
        addItemType(2, adView);
    }

    protected void bindItem(BaseViewHolder helper, Book book) {
        switch (helper.getItemViewType()) {
            case 1:
                try {
                    BookImageView imageView = helper.getView(R.id.item_simple_book_image);
                    ImageLoaderHelper.displayImage(book.getImg(), imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    helper.setText(R.id.item_simple_book_name_txt,  book.getName())
                          .setText(R.id.item_simple_book_type_txt,  book.getCName() + "  |  " + book.getAuthor())
                          .setText(R.id.item_simple_book_simple_info_txt, book.getDesc());
                    TextView scoreText = helper.getView(R.id.item_simple_book_score_txt);
                    // A zero score hides the label. A score of 8.5 shows "8.5" followed by the
                    // score suffix text.
                    if(book.getScore() != 0){
                        scoreText.setText(book.getScore() + AdapterConstants.SCORE_TXT);
                        scoreText.setVisibility(View.VISIBLE);
                    }else{
                        scoreText.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(showRank){
                    ImageView rankView = helper.getView(R.id.item_book_rank_view);
                    // The badge follows the adapter layout position, not the index in the data
                    // list. Positions 1, 2 and 3 get the first, second and third badge, while
                    // position 0 and positions 4 and up hide it.
                    int position = helper.getLayoutPosition();
                    if(position == 1){
                        rankView.setImageResource(R.drawable.sc_top_one);
                        // Visibility is set in both directions because holders are recycled, and a
                        // badge left visible from an earlier row would otherwise show on a lower
                        // row.
                        if(rankView.getVisibility() != View.VISIBLE){
                            rankView.setVisibility(View.VISIBLE);
                        }
                    }else if(position == 2){
                        rankView.setImageResource(R.drawable.sc_top_two);
                        if(rankView.getVisibility() != View.VISIBLE){
                            rankView.setVisibility(View.VISIBLE);
                        }
                    }else if(position == 3){
                        rankView.setImageResource(R.drawable.sc_top_three);
                        if(rankView.getVisibility() != View.VISIBLE){
                            rankView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if(rankView.getVisibility() != View.GONE){
                            rankView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    public void resume(){
        if(adView != null){
            adView.resume();
        }
    }

    public void pause(){
        if(adView != null){
            adView.pause();
        }
    }

    public void destroy(){
        if(adView != null){
            adView.destroy();
        }
    }

}
