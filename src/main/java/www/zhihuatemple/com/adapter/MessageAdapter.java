/*
 * Lists messages in a RecyclerView built on the refresh library's BaseRecyclerAdapter, each row
 * showing a name, content and time. The caller's list is kept by reference: setData swaps it and
 * setMoreData appends to it. onCreateViewHolder inflates the message row that onBindViewHolder
 * fills by position. No row here sets a click listener.
 */
package www.zhihuatemple.com.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.orm.MsgResp;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.utils.DensityUtil;

public class MessageAdapter extends BaseRecyclerAdapter<MessageAdapter.HallAdapterViewHolder> {
    private int largeCardHeight;
    private int smallCardHeight;
    /**
     * The constructor overwrites this with the caller's list, so edits made through this adapter
     * also change the caller's list.
     */
    private List<MsgResp> list = new ArrayList<>();
    private Context context;
    private BaseBackFragment fragment;

    public MessageAdapter(List<MsgResp> list, Context context, BaseBackFragment fragment) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        // Computed once from 150 and 100 by DensityUtil.dip2px and used only when the layout is
        // staggered.
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    @Override
    public void onBindViewHolder(HallAdapterViewHolder holder, final int position, boolean isItem) {
        // Position indexes the list directly and must be below its size.
        final MsgResp resp = list.get(position);
        // 设置消息名称
        holder.tv_nick_name.setText(resp.getName());
        // 设置消息内容
        holder.tv_content.setText(resp.getContent());
        // 设置消息时间
        holder.tv_create_time.setText(resp.getCreate_time());
        // Under a StaggeredGridLayoutManager odd rows take largeCardHeight and even rows
        // smallCardHeight, so row 1 is tall and row 2 short. Other layout managers keep the
        // layout's own height.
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
     * Views are found only for holders created with isItem true; holders from getViewHolder keep
     * null fields.
     */
    public class HallAdapterViewHolder extends RecyclerView.ViewHolder {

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

    @Override
    public HallAdapterViewHolder getViewHolder(View view) {
        return new HallAdapterViewHolder(view, false);
    }

    /**
     * Swaps the backing list reference and redraws every row.
     */
    public void setData(List<MsgResp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Adds a page to the end of the current list and redraws all rows. Nothing happens for a null
     * or empty page, or when the current list is null.
     */
    public void setMoreData(List<MsgResp> newList) {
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
     * Inflates fragment_fifth_msg_item without attaching it and returns an item holder with its
     * views looked up.
     */
    @Override
    public HallAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fragment_fifth_msg_item, parent, false);
        return new HallAdapterViewHolder(view, true);
    }

    /**
     * insert a item into the list
     */
    public void insert(MsgResp object, int position) {
        insert(list, object, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Returns null when position is at or past the list size.
     */
    public MsgResp getItem(int position) {

        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }
}
