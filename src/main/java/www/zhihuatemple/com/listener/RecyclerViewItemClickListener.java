/*
 * Callback that receives the clicked item view and its adapter position.
 */
package www.zhihuatemple.com.listener;

import android.view.View;

/**
 * RecyclerView 列表项的点击回调
 */
public interface RecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
