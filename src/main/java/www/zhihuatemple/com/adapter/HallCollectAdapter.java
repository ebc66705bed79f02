/*
 * Binds a list of HallResp records into cards showing a name and cover image, and opens
 * HallDetailFragment through the owning BaseBackFragment when a cover is tapped. The adapter holds
 * the list it is given by reference, so setData replaces it and setMoreData appends to that same
 * list, each followed by notifyDataSetChanged. Under a StaggeredGridLayoutManager, card heights
 * alternate by position.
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
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

/**
 * Function: 展示佛堂列表的view。
 *
 */
public class HallCollectAdapter extends BaseRecyclerAdapter<HallCollectAdapter.HallAdapterViewHolder> {

    private List<HallResp> list = new ArrayList<>();
    private Context context;
    private BaseBackFragment fragment;
    /**
     * Pixel heights for tall and short cards, computed once from 150 and 100 so binding does not
     * recompute them for every item.
     */
    private int largeCardHeight;
    private int smallCardHeight;

    public HallCollectAdapter(List<HallResp> list, Context context, BaseBackFragment fragment) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        largeCardHeight = DensityUtil.dip2px(context,150);
        smallCardHeight = DensityUtil.dip2px(context,100);
    }

    @Override
    public void onBindViewHolder(HallAdapterViewHolder holder, int position, boolean isItem) {

        final HallResp hall=list.get(position);
        holder.tv_name.setText(hall.getName());
        GlideUtils.getInstance().loadNormalPic(context,hall.getCover(),holder.img_cover);
        // The listener is set again on every bind because holders are recycled; each new listener
        // captures the hall for this position and replaces the one from an earlier bind.
        holder.img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toJumpHallDetail(hall);
            }
        });

        //StaggeredGridLayoutManager模式下,按位置奇偶设置卡片高度形成瀑布流
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            // Odd positions get the tall card and even ones the short: position 3 gives 3 % 2 = 1,
            // so largeCardHeight; position 0 gives smallCardHeight. Other layout managers keep the
            // layout file's height.
            if (position % 2 != 0) {
                holder.rootView.getLayoutParams().height = largeCardHeight;
            } else {
                holder.rootView.getLayoutParams().height = smallCardHeight;
            }
        }
    }

    /**
     * 跳转到佛堂详情界面
     * @param hall：当前佛堂对象
     */
    private void toJumpHallDetail(HallResp hall) {
        // The detail screen receives the hall's id and name under the keys hall_id and hall_name.
        Bundle bundle = new Bundle();
        bundle.putInt("hall_id", hall.getId());
        bundle.putString("hall_name", hall.getName());
        fragment.start(HallDetailFragment.newInstance(bundle));
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public HallAdapterViewHolder getViewHolder(View view) {
        // Holders made here pass isItem false, so tv_name, rootView and img_cover stay null.
        return new HallAdapterViewHolder(view, false);
    }

    /**
     * 替换list并刷新
     */
    public void setData(List<HallResp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 追加更多的list并刷新
     */
    public void setMoreData(List<HallResp> list) {
        // A null or empty page is ignored, and nothing is appended while no list is held. Items go
        // into the list given to the constructor or setData, so the caller's list grows too.
        if (list != null && list.size() != 0) {
            if (this.list == null) return;
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public HallAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View itemView = mInflater.inflate(R.layout.fragment_second_hall_item, parent,false);
        HallAdapterViewHolder holder = new HallAdapterViewHolder(itemView,true);
        return holder;
    }

    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /**
     * 在指定位置插入一项
     */
    public void insert(HallResp item, int position) {
        // Delegates to the base class overload with the held list; remove and clear do the same.
        insert(list, item, position);
    }

    /**
     * 删除指定位置的一项
     */
    public void remove(int position) {
        remove(list, position);
    }

    /**
     * 清空list
     */
    public void clear() {
        clear(list);
    }

    /**
     * 返回指定位置的item，超出范围时返回null
     */
    public HallResp getItem(int position) {
        // With 5 items, position 4 returns the last item and position 5 returns null instead of
        // throwing.
        return position < list.size() ? list.get(position) : null;
    }

    public class HallAdapterViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public View rootView;
        public ImageView img_cover;
        public int position;

        public HallAdapterViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                tv_name=(TextView)itemView.findViewById(R.id.tv_name);
                // card_view is the view whose height onBindViewHolder changes.
                rootView=itemView.findViewById(R.id.card_view);
                img_cover=(ImageView)itemView.findViewById(R.id.img_cover);
            }
        }
    }
}
