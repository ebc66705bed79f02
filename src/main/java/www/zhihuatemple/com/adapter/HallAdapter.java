/*
 * Lists halls as cards with a name and cover image. Tapping a cover opens that hall's detail page.
 * Navigation goes through the parent of the SecondMainFragment passed in, so the caller must host
 * that fragment inside a MainFragment. The list is held by reference: setData swaps it,
 * setMoreData appends to it in place, and insert, remove and clear pass it to the base adapter's
 * helpers. Under a staggered grid, odd positions get 150dp cards and even positions 100dp.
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
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.SecondMainFragment;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class HallAdapter extends BaseRecyclerAdapter<HallAdapter.HallAdapterViewHolder> {
    private List<HallResp> list = new ArrayList<>();
    private Context context;
    private int smallCardHeight;
    private int largeCardHeight;
    private SecondMainFragment fragment;

    public HallAdapter(List<HallResp> list, Context context, SecondMainFragment fragment) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    @Override
    public void onBindViewHolder(HallAdapterViewHolder holder, int position, boolean isItem) {
        // Holders must come from onCreateViewHolder, since getViewHolder leaves tv_name, img_cover
        // and rootView null.
        final HallResp data = list.get(position);
        holder.tv_name.setText(data.getName());
        
        GlideUtils.getInstance().loadNormalPic(context, data.getCover(), holder.img_cover);

        // A fresh listener is set on every bind and captures this position's item, so a recycled
        // cover always opens the hall it currently shows.
        holder.img_cover.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                toJumpHallDetail(data);
            }
        });

            // Only under StaggeredGridLayoutManager: position 5 (odd) gets largeCardHeight and
            // position 6 gets smallCardHeight.
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                holder.rootView.getLayoutParams().height = (position % 2 != 0 ? largeCardHeight : smallCardHeight);
            }

    }

    /**
     * Passes hall_id and hall_name to HallDetailFragment in a Bundle. The detail page is started
     * as a sibling through the parent MainFragment. The cast throws ClassCastException if the
     * fragment's parent is not a MainFragment.
     */
    private void toJumpHallDetail(HallResp data) {
        Bundle args = new Bundle();
        args.putInt("hall_id", data.getId());
        args.putString("hall_name",data.getName());
        ((MainFragment) fragment.getParentFragment()).startBrotherFragment(
                HallDetailFragment.newInstance(args));
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public HallAdapterViewHolder getViewHolder(View view) {
        // The false flag skips the child lookups, so this holder's view fields stay null.
        return new HallAdapterViewHolder(view, false);
    }

    /**
     * Installs the given list object itself as the backing list and redraws all rows.
     */
    public void setData(List<HallResp> mlist) {
        this.list = mlist;
        notifyDataSetChanged();
    }

    /**
     * Appends in place and redraws everything, for example 6 halls plus 6 more gives 12. A null or
     * empty batch, or a null backing list, changes nothing.
     */
    public void setMoreData(List<HallResp> list) {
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
        // Inflates with attachToRoot false so RecyclerView attaches the row itself. No row-level
        // click handler is set; only the cover reacts to taps.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_second_hall_item, parent, false);
        return new HallAdapterViewHolder(view, true);
    }

    public void insert(HallResp data, int position) {
        insert(list, data, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Checks only the upper bound, returning null for an index at or past the end.
     */
    public HallResp getItem(int pos) {
        if (pos < list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }



    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }


    public class HallAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public int position;
        public View rootView;
        public ImageView img_cover;
        /**
         * isItem true looks up the row's name, card and cover views; false leaves them null.
         */
        public HallAdapterViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                rootView = view.findViewById(R.id.card_view);
                img_cover = (ImageView) view.findViewById(R.id.img_cover);
            }
        }
    }

}
