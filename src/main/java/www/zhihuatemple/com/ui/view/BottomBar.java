/*
 * Keeps a row of tabs with a single selection. addItem numbers each tab by its index in mTabs and
 * makes a click call select, which moves the selection and reports it to the listener.
 */
package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部导航栏: 横向排列的 {@link BottomBarTab}, 同一时刻只有一个被选中, 初始选中第 0 个。
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> mTabs = new ArrayList<>();

    private OnTabSelectedListener mListener;

    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // White is applied only when the XML gave no background.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * 添加一个 tab, 可链式调用; 点击 tab 即选中它。
     */
    public BottomBar addItem(final BottomBarTab tab) {
        // Positions follow add order: the first tab is 0, the next is 1, and so on.
        tab.setTabPosition(mTabs.size());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab.getTabPosition());
            }
        });
        tab.setSelected(tab.getTabPosition() == mCurrentPosition);
        mTabs.add(tab);
        // Width 0 with weight 1 splits the bar equally among all tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mListener = onTabSelectedListener;
    }

    /**
     * Clicking the current tab only fires onTabReselected. Otherwise, for example going from 0 to
     * 2, tab 0 is deselected and tab 2 selected. onTabSelected(2, 0) and then onTabUnselected(0)
     * fire in that order, after mCurrentPosition already holds 2.
     */
    private void select(int position) {
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        int prePosition = mCurrentPosition;
        mCurrentPosition = position;
        mTabs.get(prePosition).setSelected(false);
        mTabs.get(position).setSelected(true);
        if (mListener != null) {
            mListener.onTabSelected(position, prePosition);
            mListener.onTabUnselected(prePosition);
        }
    }

    public interface OnTabSelectedListener {

        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
