/*
 * A bottom-anchored dialog listing market platforms in a grid. Each cell shows the icon that
 * ChannelUtils resolves for the platform's package, along with the platform name. Tapping a cell
 * passes that package and its getDefaultX value to AppConfig.openAppMarket and closes the dialog,
 * and the list is shown in the order given.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.bean.AppraisePlatform;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.utils.ChannelUtils;

import java.util.List;

public class EvaluatePlatformDialog extends AppCompatDialog {

    private RecyclerView recyclerView ;
    public EvaluatePlatformDialog(Context context, List<AppraisePlatform> list) {
        super(context,R.style.signin_dialog_style);
        setupPlatforms(list) ;
    }

    private void setupPlatforms(List<AppraisePlatform> list) {
        setContentView(R.layout.dialog_evaluate_layout) ;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.BOTTOM);

        recyclerView = (RecyclerView) findViewById(R.id.dialog_evaluate_recyclerview) ;
        int cnt = list.size() ;
        // The grid has at most three columns: 2 platforms make one row of 2, and 5 make rows of 3
        // and 2.
        int spanCount = cnt > 3 ? 3 : cnt ;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setHasFixedSize(true);
        final PlatformAdapter adapter = new PlatformAdapter(getContext()) ;
        adapter.addItems(list);
        recyclerView.setAdapter(adapter);
        adapter.bindItemClick(new BaseRecyclerAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes the adapter's own item list, which is filled from the list
                // passed to the constructor.
                AppraisePlatform app = adapter.getItem(position) ;
                AppConfig.getInstance().openAppMarket(getContext(), app.getMktpgk(), app.getDefaultX());
                dismiss();
            }
        });
    }

    private class PlatformAdapter extends BaseRecyclerAdapter<AppraisePlatform>{

        public PlatformAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getLayoutRes(int viewType) {
            return R.layout.item_evaluate_app_layout;
        }

        @Override
        public void convertItem(BaseViewHolder holder, int viewType, AppraisePlatform item) {
            // The icon is looked up from the package name at each bind, not stored on the item.
            Drawable drawable = ChannelUtils.getAppIcon(item.getMktpgk());
            holder.getImageView(R.id.item_app_image).setImageDrawable(drawable);
            holder.setText(R.id.item_app_name, item.getMktname());
        }
    }
}
