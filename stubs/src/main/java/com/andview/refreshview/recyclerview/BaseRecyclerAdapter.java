// Small working replacement of the XRefreshView library's BaseRecyclerAdapter, written for this project.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.callback.IFooterCallBack;

import java.util.List;

/**
 * A RecyclerView adapter whose data rows come from the subclass and which adds one last row, the load-more
 * footer set by {@link #setCustomLoadMoreView(View)}. Data rows are made and bound with isItem true; the footer
 * row gets its holder from {@link #getViewHolder(View)}. Positions given to the subclass are data positions.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_FOOTER = -0x7f00;

    private View customLoadMoreView;

    /** The holder of the footer row (view = the load-more view). */
    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    /** Number of data rows. */
    public abstract int getAdapterItemCount();

    /** View type of a data row. */
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /** Sets the load-more footer, shown as the last row. It must implement IFooterCallBack. */
    public void setCustomLoadMoreView(View footerView) {
        if (footerView != null && !(footerView instanceof IFooterCallBack)) {
            throw new RuntimeException("load-more view must implement IFooterCallBack");
        }
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    private boolean isFooter(int position) {
        return customLoadMoreView != null && position == getAdapterItemCount();
    }

    @Override
    public final int getItemCount() {
        return getAdapterItemCount() + (customLoadMoreView != null ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : getAdapterItemViewType(position);
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER || customLoadMoreView == null) {
            return onCreateViewHolder(parent, viewType, true);
        }
        if (customLoadMoreView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
        }
        RecyclerView.LayoutManager lm = parent instanceof RecyclerView ? ((RecyclerView) parent).getLayoutManager() : null;
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            customLoadMoreView.setLayoutParams(lp);
        } else {
            customLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return getViewHolder(customLoadMoreView);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (!isFooter(position)) {
            onBindViewHolder(holder, position, true);
        }
    }

    /** Under a GridLayoutManager the footer row takes the whole width. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFooter(position) ? grid.getSpanCount() : inner.getSpanSize(position);
                }
            });
        }
    }

    public <T> void insert(List<T> list, T object, int position) {
        list.add(position, object);
        notifyItemInserted(position);
    }

    public void remove(List<?> list, int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear(List<?> list) {
        int size = list.size();
        list.clear();
        notifyItemRangeRemoved(0, size);
    }
}
