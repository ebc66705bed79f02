/*
 * Shows literature categories as cover cards in a RecyclerView built on the refresh library's
 * BaseRecyclerAdapter. Binding a row sets its name and cover and wires two taps. The detail icon
 * opens a dialog with the category's name and introduction. The cover opens that category's list
 * page through the parent MainFragment. The adapter keeps the caller's list by reference, and
 * setData, setMoreData and the insert, remove and clear wrappers all act on it.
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
import www.zhihuatemple.com.base.BaseMainFragment;
import www.zhihuatemple.com.orm.LiteratureTypeResp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.fourth.LiterDetailFragment;
import www.zhihuatemple.com.ui.view.CustomerDialog;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class LiteratureAdapter extends BaseRecyclerAdapter<LiteratureAdapter.LiteratureViewHolder> {
    private int largeCardHeight;
    private int smallCardHeight;
    /**
     * The constructor replaces this initializer with the caller's list, so no copy is made.
     */
    private List<LiteratureTypeResp> list = new ArrayList<>();
    private Context context;
    /**
     * The fragment that shows this list; goToLiterList uses its parent fragment to open the next
     * page.
     */
    private BaseMainFragment currentFragment;

    public LiteratureAdapter(List<LiteratureTypeResp> list, Context context, BaseMainFragment currentFragment) {
        this.list = list;
        this.context = context;
        this.currentFragment = currentFragment;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    /**
     * Builds a new CustomerDialog on each tap, styled with R.style.dialog and given the category's
     * name and introduce text.
     */
    private void showDialog(LiteratureTypeResp resp) {
        new CustomerDialog(context, R.style.dialog, resp.getName(), resp.getIntroduce()).show();
    }
    /**
     * Passes the category id under the key type_id. currentFragment's parent is cast to
     * MainFragment, so this adapter must sit in a fragment hosted by a MainFragment, or the cast
     * throws. The new page is started as a sibling through startBrotherFragment.
     */
    private void goToLiterList(LiteratureTypeResp resp) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_id",resp.getId());
        MainFragment fragment = (MainFragment) currentFragment.getParentFragment();
        fragment.startBrotherFragment(LiterDetailFragment.newInstance(bundle));
    }
    @Override
    public void onBindViewHolder(LiteratureViewHolder holder, int position, boolean isItem) {
        final LiteratureTypeResp resp = list.get(position);
        holder.tv_name.setText(resp.getName());
        //设置预览图片
        GlideUtils.getInstance().loadNormalPic(context, resp.getCover(), holder.img_cover);
        // Both listeners are set again on every bind, so a recycled row's taps use the resp
        // captured at its latest bind, never an earlier item's.
        holder.img_click_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(resp);
            }
        });
        // 点击图片跳转至详情
        holder.img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLiterList(resp);
            }
        });
        // Applies only under a StaggeredGridLayoutManager. Odd positions get the 150-based height
        // and even ones the 100-based, so position 3 is tall and position 4 short.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            holder.rootView.getLayoutParams().height = position % 2 != 0 ? largeCardHeight : smallCardHeight;
        }

    }

    /**
     * View lookups run only when isItem is true; holders from getViewHolder keep every view field
     * null.
     */
    public class LiteratureViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_cover;
        public ImageView img_click_detail;
        public TextView tv_name;
        public int position;
        public View rootView;
        public LiteratureViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                tv_name = (TextView) view.findViewById(R.id.tv_name);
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
     * Swaps in a new list reference and redraws all rows; later appends go to this list.
     */
    public void setData(List<LiteratureTypeResp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public LiteratureViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fragment_fourth_liter_item, parent, false);
        return new LiteratureViewHolder(view, true);
    }

    /**
     * insert a item into the list
     */
    public void insert(LiteratureTypeResp object, int position) {
        insert(list, object, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Appends a page in place to the current list. A null or empty page, or a null current list,
     * changes nothing and skips the redraw.
     */
    public void setMoreData(List<LiteratureTypeResp> newList) {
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
     * Returns null for a position at or past the end rather than throwing.
     */
    public LiteratureTypeResp getItem(int position) {

        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }
}
