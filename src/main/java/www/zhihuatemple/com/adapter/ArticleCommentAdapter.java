/*
 * Shows an article's comments as rows with the commenter's nick name, text, creation time and a
 * round avatar. The list is stored by reference: setData swaps it, setMoreData appends to it in
 * place, and insert, remove and clear hand it to the base adapter's helpers. Rows are inflated in
 * onCreateViewHolder without click handling. Under a staggered grid, odd positions get 150dp cards
 * and even ones 100dp.
 */
package www.zhihuatemple.com.adapter;

import android.content.Context;
import android.os.Bundle;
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
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.ArticleCommentResp;
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class ArticleCommentAdapter extends BaseRecyclerAdapter<ArticleCommentAdapter.HallAdapterViewHolder> {
    private List<ArticleCommentResp> list = new ArrayList<>();
    private Context context;
    private int smallCardHeight;
    private int largeCardHeight;
    private BaseBackFragment fragment;

    public ArticleCommentAdapter(List<ArticleCommentResp> list, Context context, BaseBackFragment fragment) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    @Override
    public void onBindViewHolder(HallAdapterViewHolder holder, int position, boolean isItem) {
        // The holder must have been built with isItem true, since this dereferences every child
        // view the holder looks up.
        final ArticleCommentResp data = list.get(position);
        holder.tv_nick_name.setText(data.getNick_name());
        holder.tv_content.setText(data.getDetail());
        holder.tv_create_time.setText(data.getCreate_time());
        // Loads the avatar as a circle, passing default_header for both drawable arguments and
        // null as the last argument.
        GlideUtils.getInstance().LoadContextCircleBitmap(context, data.getHead_url(), holder.img_header, R.drawable.default_header,
                R.drawable.default_header, null);
        // Applies only when a StaggeredGridLayoutManager is in use. Position 1 gets the 150dp card
        // and position 2 gets the 100dp one; other layout managers keep the layout's own height.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            holder.rootView.getLayoutParams().height = (position % 2 != 0 ? largeCardHeight : smallCardHeight);
        }
    }

    private void toJumpHallDetail(HallResp data) {
        Bundle args = new Bundle();
        args.putInt("hall_id", data.getId());
        fragment.start(HallDetailFragment.newInstance(args));
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public HallAdapterViewHolder getViewHolder(View view) {
        // Passing false skips the child lookups, leaving all view fields of this holder null.
        return new HallAdapterViewHolder(view, false);
    }

    /**
     * Stores the given list object itself and redraws every row. Later setMoreData calls append to
     * that same object, so the caller's list grows too.
     */
    public void setData(List<ArticleCommentResp> mlist) {
        this.list = mlist;
        notifyDataSetChanged();
    }

    /**
     * Appends in place and redraws everything. A list of 8 comments plus a page of 4 shows 12
     * rows. A null or empty page, or a null backing list, leaves the rows unchanged.
     */
    public void setMoreData(List<ArticleCommentResp> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (this.list == null) {
            return;
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public HallAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_first_article_comment_item, parent, false);
        return new HallAdapterViewHolder(view, true);
    }

    /**
     * Delegates to the base adapter helper with the current backing list, so it acts on whatever
     * list setData last installed.
     */
    public void insert(ArticleCommentResp data, int position) {
        insert(list, data, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Bounds only the upper end: an index at or past the list size returns null instead of
     * throwing.
     */
    public ArticleCommentResp getItem(int pos) {
        if (pos < list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }



    /**
     * A single view type, so every row uses the same layout and holder class.
     */
    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }


    public class HallAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_content;
        public TextView tv_nick_name;
        public TextView tv_create_time;
        public int position;
        public View rootView;
        public ImageView img_header;

        /**
         * With isItem true, the child views are found by id in the inflated row; with false, they
         * stay null.
         */
        public HallAdapterViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
                tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
                img_header = (ImageView) view.findViewById(R.id.img_header);
                rootView = view.findViewById(R.id.card_view);

            }
        }
    }

}
