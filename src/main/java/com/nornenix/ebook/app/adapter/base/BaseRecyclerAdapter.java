/*
 * Base RecyclerView adapter that keeps its own item list and can add one load-more footer after
 * the data. getItemViewType marks the footer with Integer.MIN_VALUE. createHolder inflates the
 * footer layout for that type and the subclass's layout for any other. bindViewHolder either draws
 * the footer from the loading flag or passes the item to convertItem and wires child clicks. The
 * list mutators do not notify, so callers must call the notify methods after changing items.
 */
package com.nornenix.ebook.app.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.widget.ProgressWheel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 基础配置适配器
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    //item单击事件
    protected RecyclerItemClickListener itemClickListener;
    protected LayoutInflater inflater;
    protected final Context context;
    /**
     * A LinkedList, so get(position) during binding walks the list.
     */
    private final List<T> items = new LinkedList<>();
    /**
     * Public and keyed by child view ID; setChildClickListener creates and fills it.
     */
    public Map<Integer, RecyclerChildClickListener> childClickListeners;

    /**
     * 是否在加载中
     */
    private boolean loading;

    /**
     * 是否显示加载更多
     */
    private boolean showLoadMore;

    /**
     * 进行中提示文字
     */
    private String progressText;

    /**
     * 没有更多提示文字
     */
    private String noMoreText;

    /**
     * The footer's two texts are read once from resources here.
     */
    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.progressText = ResourceUtils.getString(R.string.progress_loading_txt);
        this.noMoreText = ResourceUtils.getString(R.string.progress_no_more_data_txt);
    }

    /**
     * item单击回调
     */
    public interface RecyclerItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * item子按钮单击事件
     */
    public interface RecyclerChildClickListener {
        void onChildClick(View parentView, View childView, Integer position);
    }

    //绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // 定义带有无穷滚动的init方法
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // 加载更多
        BaseViewHolder holder;
        // Integer.MIN_VALUE is the footer type from getItemViewType; every other type is passed to
        // getLayoutRes.
        if (viewType == Integer.MIN_VALUE) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_load_more, parent, false);
            // The footer holder gets no item click listener.
            holder = new LoadMoreViewHolder(parent.getContext(), view);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * item单击事件
     */
    protected void bindItemView(final BaseViewHolder holder) {
        // The listener is captured when the holder is created, so bindItemClick only affects
        // holders created after it is called. The position is read with getLayoutPosition at tap
        // time.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * 创建基础的ViewHolder
     */
    private BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = new BaseViewHolder(context, inflater.inflate(getLayoutRes(viewType), parent, false));
        bindItemView(holder);
        return holder;
    }

    /**
     * 绑定数据和viewholder
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {
        // 设置横向最大化问题
        if (holder instanceof LoadMoreViewHolder && holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.setFullSpan(true);
            }
        }

        if (holder instanceof LoadMoreViewHolder) {
            // While loading, the spinner turns and shows the progress text; otherwise the spinner
            // stops and hides, and the text says there is no more data.
            if (loading) {
                ((LoadMoreViewHolder) holder).progressWheel.setVisibility(View.VISIBLE);
                ((LoadMoreViewHolder) holder).progressWheel.spin();
                ((LoadMoreViewHolder) holder).contentText.setText(progressText);
            } else {
                ((LoadMoreViewHolder) holder).progressWheel.stopSpinning();
                ((LoadMoreViewHolder) holder).progressWheel.setVisibility(View.GONE);
                ((LoadMoreViewHolder) holder).contentText.setText(noMoreText);
            }
        } else {
            // Out-of-range positions return early, so items.get is never called with one.
            if (position < 0 || position >= getDataSize()) {
                return;
            }
            convertItem(holder, position, items.get(position));
            // Child listeners are set again on each bind because they capture the position.
            bindChildClicks(holder.itemView, position);
        }
    }

    /**
     * 创建比较加载个数
     */
    @Override
    public int getItemViewType(int position) {
        // The footer sits at the position equal to the data size. With 10 items and showLoadMore
        // set, position 10 gets MIN_VALUE and positions 0 to 9 get 0, so subclasses see type 0 for
        // every data row.
        return position == getDataCount() && showLoadMore ? Integer.MIN_VALUE : 0;
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * 添加对象
     */
    public void addItem(T item) {
        // A null item is ignored, so these add methods never put null into the list.
        if (null != item) {
            items.add(item);
        }
    }

    /**
     * 添加数据
     */
    public void insertItem(int index, T item) {
        if (null != item) {
            // An index outside 0 to size makes LinkedList.add throw, and this method does not
            // catch it.
            items.add(index, item);
        }
    }

    /**
     * 添加一堆数据
     */
    public void addItems(List<T> items) {
        if (null != items) {
            this.items.addAll(items);
        }
    }

    /**
     * 添加一堆数据
     */
    public void addItemsAtHead(List<T> items) {
        if (null != items) {
            try {
                this.items.addAll(0, items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除对象
     */
    public T removeItem(int index) {
        // Returns null when nothing was removed or when the removal threw and was logged.
        T item = null;
        try {
            if (null != items && index >= 0 && index <= items.size()) {
                item = items.remove(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 移除所有对象
     */
    public void clearItems() {
        this.items.clear();
    }

    /**
     * 获取数据源大小
     */
    private int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        // The footer adds one row after the data.
        if (showLoadMore) {
            count++;
        }
        return count;
    }

    /**
     * 获取item
     */
    public T getItem(int index) {
        // Out-of-range indexes return null rather than throwing, so asking for the footer position
        // gives null.
        if (index >= items.size() || index < 0) {
            return null;
        }
        return items.get(index);
    }

    private void bindChildClicks(final View itemView, final Integer position) {
        if (childClickListeners != null) {
            for (Integer id : childClickListeners.keySet()) {
                View childView = itemView.findViewById(id);
                final RecyclerChildClickListener listener = childClickListeners.get(id);
                if (childView != null && listener != null) {
                    childView.setOnClickListener(new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View view) {
                            listener.onChildClick(itemView, view, position);
                        }
                    });
                }
            }
        }
    }

    /**
     * Creates the map on first use; a second listener for the same view ID replaces the first, and
     * it takes effect at the next bind.
     */
    public void setChildClickListener(Integer id, RecyclerChildClickListener listener) {
        if (childClickListeners == null) {
            childClickListeners = new HashMap<>();
        }
        childClickListeners.put(id, listener);
    }

    /**
     * set回调事件
     */
    public void bindItemClick(RecyclerItemClickListener itemClickListener) {
        // Only holders created after this call get the listener, as bindItemClick runs at holder
        // creation.
        this.itemClickListener = itemClickListener;
    }

    public abstract int getLayoutRes(int viewType);

    public abstract void convertItem(BaseViewHolder holder, int position, T item);

    public static class LoadMoreViewHolder extends BaseViewHolder {
        public final ProgressWheel progressWheel;
        public final TextView contentText;

        public LoadMoreViewHolder(Context context, View itemView) {
            super(context, itemView);
            this.progressWheel = (ProgressWheel) itemView.findViewById(R.id.progress_view);
            this.contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contentText.getText();
        }
    }
}
