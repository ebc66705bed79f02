/*
 * Binds article records into cards of a refreshable RecyclerView. Each card shows a name, a
 * start~end time range, an "ended" label and a cover image loaded through GlideUtils. The backing
 * list is held by reference: the constructor and setData swap it, setMoreData appends to it in
 * place, and insert, remove and clear pass it to the base adapter's helpers. onCreateViewHolder
 * inflates each row and attaches one click handler that forwards taps to the listener from
 * setItemClickListener. Under a staggered grid, odd positions get taller cards than even ones.
 */
package www.zhihuatemple.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.ArticleDetailResp;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class ArticleAdapter extends BaseRecyclerAdapter<ArticleAdapter.ArticleViewHolder> {
    private List<ArticleDetailResp> list = new ArrayList<>();
    private Context context;
    /**
     * Card heights in pixels, converted once in the constructor from 100dp and 150dp for the
     * screen density of the given context.
     */
    private int smallCardHeight;
    private int largeCardHeight;
    private RecyclerViewItemClickListener clickListener;

    public ArticleAdapter(List<ArticleDetailResp> list, Context context) {
        this.list = list;
        this.context = context;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    public void setItemClickListener(RecyclerViewItemClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Fills a row from the item at position. Holders must come from onCreateViewHolder, because
     * holders built by getViewHolder leave these views null.
     */
    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position, boolean isItem) {
        final ArticleDetailResp data = list.get(position);
        // Stores the bind-time position as the view tag. Unlike getAdapterPosition, this value
        // goes stale if items shift without a rebind.
        holder.itemView.setTag(position);
        holder.tv_article.setText(data.getName());
        holder.tv_time.setText(data.getStart_time() + "~" + data.getEnd_time());
        // Only the exact status "end" shows the label, and status must be non-null because equals
        // is called on it. Both branches set visibility because holders are recycled. Without
        // GONE, a row that once showed an ended item would keep the label.
        if (data.getStatus().equals("end")) {
            holder.tv_status.setText("活动已结束");
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }
        GlideUtils.getInstance().loadNormalPic(context, data.getCover(), holder.img_article_cover);
        // The override runs only when a StaggeredGridLayoutManager lays out the list. Position 3
        // (odd) gets largeCardHeight (150dp) and position 4 gets smallCardHeight (100dp). Other
        // layout managers keep the height set in the layout.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            holder.rootView.getLayoutParams().height = (position % 2 != 0 ? largeCardHeight : smallCardHeight);
        }
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public ArticleViewHolder getViewHolder(View view) {
        return new ArticleViewHolder(view, false);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the given list object itself
     * becomes the backing list, and every row is redrawn.
     */
    public void setData(List<ArticleDetailResp> mlist) {
        if (mlist == null) {
            return;
        }
        this.list = mlist;
        notifyDataSetChanged();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item, parent, false);
        final ArticleViewHolder holder = new ArticleViewHolder(view, true);
        // One handler per created row. It reads clickListener and the holder's adapter position at
        // tap time, so a listener set later, and rows that have since moved, are still handled
        // correctly.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void insert(ArticleDetailResp data, int position) {
        insert(list, data, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Appends a batch to the current list object and redraws everything. For example, 10 rows plus
     * a batch of 5 gives 15. A null or empty batch, or a null backing list, changes nothing.
     */
    public void setMoreData(List<ArticleDetailResp> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (this.list == null) {
            return;
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only the upper bound is checked: a position at or past the end yields null instead of an
     * exception.
     */
    public ArticleDetailResp getItem(int pos) {
        if (pos < list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }



    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_article;
        public TextView tv_time;
        public TextView tv_status;
        public int position;
        public View rootView;
        public ImageView img_article_cover;

        public ArticleViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_article = (TextView) view.findViewById(R.id.tv_article);
                tv_status = (TextView) view.findViewById(R.id.tv_status);
                img_article_cover = (ImageView) view.findViewById(R.id.img_article_cover);
                rootView = view.findViewById(R.id.card_view);

            }
        }
    }


    /**
     * Every position reports type 0, so all rows share one layout and one holder pool.
     */
    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }


}
