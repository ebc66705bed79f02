/*
 * Builds one bottom-navigation tab as a vertical LinearLayout with an icon above a small text
 * title, both tinted through setSelected. The tab index is only stored for the caller:
 * setTabPosition keeps it and getTabPosition returns it, and -1 means it was never set.
 */
package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.zhihuatemple.com.R;

/**
 * 底部导航栏的一个 tab: 图标在上, 标题在下; 选中时图标和标题着选中色。
 */
public class BottomBarTab extends LinearLayout {

    private final ImageView mIcon;

    private final TextView mTitle;

    private int mTabPosition = -1;

    public BottomBarTab(Context context, @DrawableRes int icon, CharSequence title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The same vertical padding is reused, halved, as the gap between icon and title.
        int pad = getResources().getDimensionPixelSize(R.dimen.view_tab_padding);
        setPadding(0, pad, 0, pad);

        int size = getResources().getDimensionPixelSize(R.dimen.view_tab_icon_size);
        mIcon = new ImageView(context);
        mIcon.setImageResource(icon);
        addView(mIcon, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad / 2;
        addView(mTitle, lp);

        // Calling setSelected(false) here applies the normal colour at once, so a new tab is never
        // shown untinted.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // One colour drives both the icon's colour filter and the title text, so icon and title
        // always change together.
        int color = ContextCompat.getColor(getContext(), selected ? R.color.view_tab_selected : R.color.view_tab_normal);
        mIcon.setColorFilter(color);
        mTitle.setTextColor(color);
    }

    public void setTabPosition(int position) {
        mTabPosition = position;
    }

    public int getTabPosition() {
        return mTabPosition;
    }
}
