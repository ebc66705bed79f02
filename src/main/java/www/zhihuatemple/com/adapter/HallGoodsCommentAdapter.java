/*
 * Feeds a list of HallCommentResp comments into a RecyclerView through the refresh library's
 * BaseRecyclerAdapter, showing a nickname, text, time and round avatar for each. The adapter keeps
 * the caller's list by reference. setData swaps that list, setMoreData appends to it, and the
 * insert, remove and clear wrappers hand it to the base-class helpers, so every change goes
 * through that one list. onCreateViewHolder inflates the comment row and onBindViewHolder fills it
 * by position.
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
import www.zhihuatemple.com.orm.HallCommentResp;
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class HallGoodsCommentAdapter extends BaseRecyclerAdapter<HallGoodsCommentAdapter.HallAdapterViewHolder> {
    /**
     * Height for odd-position cards, computed once in the constructor from 150 by
     * DensityUtil.dip2px. smallCardHeight is computed the same way from 100 and used for even
     * positions.
     */
    private int largeCardHeight;
    private int smallCardHeight;
    /**
     * The constructor replaces this initializer with the caller's argument, so the adapter works
     * on the caller's own list object, not a copy. Additions made through setMoreData or insert
     * therefore show up in the caller's list too.
     */
    private List<HallCommentResp> list = new ArrayList<>();
    private Context context;
    private BaseBackFragment fragment;

    public HallGoodsCommentAdapter(List<HallCommentResp> list, Context context, BaseBackFragment fragment) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    @Override
    public void onBindViewHolder(HallAdapterViewHolder holder, final int position, boolean isItem) {
        // Reads straight from the list by position, so position must be below getAdapterItemCount.
        final HallCommentResp resp = list.get(position);
        // 设置评论人昵称
        holder.tv_nick_name.setText(resp.getNick_name());
        // 设置评论内容
        holder.tv_content.setText(resp.getDetail());
        // 设置评论时间
        holder.tv_create_time.setText(resp.getCreate_time());
        // 设置头像
        GlideUtils.getInstance().LoadContextCircleBitmap(context,resp.getHead_url(),holder.img_header,
                R.drawable.default_header,R.drawable.default_header,null);

        // The card height alternates only when the item's params come from a
        // StaggeredGridLayoutManager. Position 0 gets smallCardHeight, position 1 largeCardHeight
        // and position 2 small again. Other layout managers keep the height from the layout file.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            holder.rootView.getLayoutParams().height = position % 2 != 0 ? largeCardHeight : smallCardHeight;
        }

    }


    private void toJumpHallDetail(HallResp resp) {
        Bundle bundle = new Bundle();
        bundle.putInt("hall_id", resp.getId());
        fragment.start(HallDetailFragment.newInstance(bundle));
    }

    /**
     * Holds the row's views, which are looked up only when isItem is true, so a holder built
     * through getViewHolder keeps every field null.
     */
    public class HallAdapterViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_header;
        public TextView tv_nick_name;
        public TextView tv_content;
        public TextView tv_create_time;
        public int position;
        public View rootView;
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

    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    /**
     * Builds a holder with isItem false, so none of its view fields are set; the rows that
     * onBindViewHolder fills come from onCreateViewHolder.
     */
    @Override
    public HallAdapterViewHolder getViewHolder(View view) {
        return new HallAdapterViewHolder(view, false);
    }

    /**
     * Replaces the list reference and redraws every row; later setMoreData calls append to this
     * new list.
     */
    public void setData(List<HallCommentResp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of comments in place. A null or empty page, or a null current list, returns
     * with no change and no redraw. Otherwise the whole adapter is refreshed, not just the new
     * range.
     */
    public void setMoreData(List<HallCommentResp> newList) {
        if (newList == null || newList.size() == 0) {
            return;
        }
        if (list == null) {
            return;
        } else {
            list.addAll(newList);
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates the comment row without attaching it to parent, because RecyclerView attaches rows
     * itself, and marks the holder as an item so its views get looked up.
     */
    @Override
    public HallAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fragment_first_article_comment_item, parent, false);
        return new HallAdapterViewHolder(view, true);
    }

    /**
     * insert a item into the list
     */
    public void insert(HallCommentResp object, int position) {
        insert(list, object, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Returns null instead of throwing when position is at or past the end, for example position 5
     * on a 5-item list.
     */
    public HallCommentResp getItem(int position) {

        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }
}
