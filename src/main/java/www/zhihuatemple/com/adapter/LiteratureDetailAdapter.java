/*
 * Shows the works of one literature category as cover images in a RecyclerView built on the
 * refresh library's BaseRecyclerAdapter. Tapping a cover opens a viewer page that receives the
 * whole list plus the tapped index, so the viewer starts at that work and can move through the
 * rest. The list is held as an ArrayList because it goes into a Bundle whole as a parcelable array
 * list. The caller's list is kept by reference and changed in place by setMoreData and the insert,
 * remove and clear wrappers.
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

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.LiteratureListResp;
import www.zhihuatemple.com.ui.fragment.fourth.LiterViewFragment;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class LiteratureDetailAdapter extends BaseRecyclerAdapter<LiteratureDetailAdapter.LiteratureViewHolder> {
    private int largeCardHeight;
    private int smallCardHeight;
    /**
     * Kept as the caller's own object, since the constructor replaces this initializer; the
     * ArrayList type is what putParcelableArrayList in jumpDetail needs.
     */
    private ArrayList<LiteratureListResp> list = new ArrayList<>();
    private Context context;
    private BaseBackFragment currentfargment;
    public LiteratureDetailAdapter(ArrayList<LiteratureListResp> list, Context context, BaseBackFragment currentfargment) {
        this.list = list;
        this.context = context;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
        this.currentfargment = currentfargment;
    }
    /**
     * Packs the full list under liters and the start index under currentIndex, then starts
     * LiterViewFragment from currentfargment. putParcelableArrayList requires LiteratureListResp
     * to be Parcelable for this to compile.
     */
    public void jumpDetail(ArrayList<LiteratureListResp> list, Integer index) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("liters", list);
        bundle.putInt("currentIndex", index);
        LiterViewFragment fragment = LiterViewFragment.newInstance(bundle);
        currentfargment.start(fragment);
    }
    @Override
    public void onBindViewHolder(final LiteratureViewHolder holder, final int position, boolean isItem) {
        // The cover tap below takes its index from the holder at click time, not from this bind's
        // position.
        final LiteratureListResp resp = list.get(position);
        //设置预览图片
        GlideUtils.getInstance().loadNormalPic(context, resp.getCover(), holder.img_cover);
        // 点击图片跳转至详情
        holder.img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position, which stays right after an insert or remove.
                jumpDetail(list, holder.getAdapterPosition());
            }
        });
        // The height alternates only under a StaggeredGridLayoutManager: position 0 is short
        // (100-based) and position 1 tall (150-based).
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            holder.rootView.getLayoutParams().height = position % 2 != 0 ? largeCardHeight : smallCardHeight;
        }

    }

    /**
     * Only the cover and the card are looked up, and only for holders created with isItem true.
     */
    public class LiteratureViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_cover;
        public int position;
        public View rootView;
        public LiteratureViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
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
     * Replaces the list and redraws, so the next cover tap passes this new list to the viewer.
     */
    public void setData(ArrayList<LiteratureListResp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public LiteratureViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fragment_fourth_literdetail_item, parent, false);
        return new LiteratureViewHolder(view, true);
    }

    /**
     * insert a item into the list
     */
    public void insert(LiteratureListResp object, int position) {
        insert(list, object, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Appends to the current list in place, so a viewer opened afterwards receives the longer
     * list. A null or empty page, or a null list, changes nothing.
     */
    public void setMoreData(List<LiteratureListResp> newList) {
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
     * Returns null past the end instead of throwing.
     */
    public LiteratureListResp getItem(int position) {

        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }
}
