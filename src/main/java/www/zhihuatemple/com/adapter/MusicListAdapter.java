/*
 * Shows music tracks as cards with a name, a time text and a cover in a RecyclerView built on the
 * refresh library's BaseRecyclerAdapter. Taps are wired once per holder in onCreateViewHolder
 * rather than on each bind. Each tap is forwarded to a RecyclerViewItemClickListener with the
 * holder's current position, and the caller resolves it to a track through getItem or getList. The
 * list is the caller's own object, exposed by getList and changed in place by setMoreData and the
 * insert, remove and clear wrappers.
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
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.MusicResp;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class MusicListAdapter extends BaseRecyclerAdapter<MusicListAdapter.LiteratureViewHolder> {
    private int largeCardHeight;
    private int smallCardHeight;
    private List<MusicResp> list = new ArrayList<>();
    private Context context;
    private BaseBackFragment currentFragment;
    /**
     * Optional. It is read at tap time, so it can be set after rows exist, and taps are ignored
     * while it is null.
     */
    private RecyclerViewItemClickListener listener;
    public MusicListAdapter(List<MusicResp> list, Context context, BaseBackFragment currentFragment) {
        this.list = list;
        this.context = context;
        this.currentFragment = currentFragment;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LiteratureViewHolder holder, final int position, boolean isItem) {
        final MusicResp resp = list.get(position);
        // Stores the bind-time position as the row's tag; the click handler does not read it and
        // reports the holder's current position instead.
        holder.itemView.setTag(position);
        holder.tv_name.setText(resp.getName());
        holder.tv_music_time.setText(resp.getTime());
        //设置预览图片
        GlideUtils.getInstance().loadNormalPic(context, resp.getCover(), holder.img_cover);
        // Under a StaggeredGridLayoutManager odd positions get the 150-based height and even ones
        // the 100-based, so position 0 is short and position 1 tall.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            holder.rootView.getLayoutParams().height = position % 2 != 0 ? largeCardHeight : smallCardHeight;
        }

    }

    /**
     * Finds its views only when isItem is true; holders from getViewHolder keep them null.
     */
    public class LiteratureViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_cover;
        public ImageView img_click_detail;
        public TextView tv_name;
        private TextView tv_music_time;
        public int position;
        public View rootView;

        public LiteratureViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_music_time = (TextView) view.findViewById(R.id.tv_music_time);
                img_click_detail = (ImageView) view.findViewById(R.id.img_click_detail);
                img_cover = (ImageView) view.findViewById(R.id.img_cover);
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
    public LiteratureViewHolder getViewHolder(View view) {
        return new LiteratureViewHolder(view, false);
    }

    /**
     * Replaces the list reference and redraws, so a list obtained earlier from getList is no
     * longer the one shown.
     */
    public void setData(List<MusicResp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public LiteratureViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fargment_first_music_item, parent, false);
        // The holder is final so the click handler below can ask it for its position when tapped.
        final LiteratureViewHolder holder = new LiteratureViewHolder(view, true);
        // 条目位置取 holder 当前的位置（插入、删除后仍然正确）
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                   listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    /**
     * insert a item into the list
     */
    public void insert(MusicResp object, int position) {
        insert(list, object, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<MusicResp> getList() {
        return list;
    }

    /**
     * Appends in place and redraws. A null or empty page, or a null current list, returns without
     * a redraw.
     */
    public void setMoreData(List<MusicResp> newList) {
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
     * Returns null when position is at or past the end, for example position 10 on a 10-item list.
     */
    public MusicResp getItem(int position) {

        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }

}
