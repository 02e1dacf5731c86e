/*
 * Stand-in for XRecyclerView (not served): a RecyclerView with header views above the adapter's
 * items, pull-to-refresh and load-more. Dragging down by 60dp at the top, with pull-refresh on, asks
 * the listener to refresh until refreshComplete; a scroll that settles at the bottom, with
 * load-more on, asks it to load more. No refresh or loading indicator is drawn.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Refresh is judged from the touch alone, a lift 60dp below the press, not from a pulled header's
 * height as in the library.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** View types of the header views, below any that an adapter uses. */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private final List<View> headerViews = new ArrayList<>();
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private LoadingListener loadingListener;
    private HeaderAdapter headerAdapter;
    private float downY;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    /** The refresh has ended; a new pull may start one. */
    public void refreshComplete() {
        refreshing = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        // getAdapter is not overridden, so it returns this wrapper, where the library returns the
        // adapter that was set.
        super.setAdapter(headerAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing
                && loadingListener != null && !canScrollVertically(-1)
                && event.getY() - downY >= 60 * getResources().getDisplayMetrics().density) {
            refreshing = true;
            loadingListener.onRefresh();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // There is no loadMoreComplete or setNoMore as in the library, so every idle scroll at the
        // bottom asks for more again.
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && !refreshing && loadingListener != null
                && !canScrollVertically(1)) {
            loadingListener.onLoadMore();
        }
    }

    /** Shows the header views, then the adapter's items. */
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> items;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter<? extends ViewHolder> items) {
            this.items = (Adapter<ViewHolder>) items;
            items.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    onChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + items.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerViews.size() ? HEADER_TYPE + position
                    : items.getItemViewType(position - headerViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headerViews.size()) {
                return new ViewHolder(headerViews.get(viewType - HEADER_TYPE)) {
                };
            }
            return items.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= headerViews.size()) {
                items.onBindViewHolder(holder, position - headerViews.size());
            }
        }
    }
}
