/*
 * Builds a share panel anchored to the bottom of the screen, with four target views and a cancel
 * button. The layout is inflated and set in the constructor, so the getters return the target
 * views at once and callers attach their own click handlers. The dialog itself handles only
 * cancel, which dismisses it.
 */
package www.zhihuatemple.com.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import www.zhihuatemple.com.R;

/**
 * 底部分享面板: 朋友圈、微信好友、QQ、微博四个分享目标和取消按钮。
 * 布局在构造时就已建好, 所以 show() 前后都能取到各目标的 View 来设置点击。
 */
public class ShareDialog extends Dialog {

    private final View dynamicView;
    private final View friendView;
    private final View qqView;
    private final View weiboView;

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Inflating with a null parent drops the root's own layout params, so the window layout
        // below decides the size instead.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        setContentView(root);
        setCanceledOnTouchOutside(true);

        dynamicView = root.findViewById(R.id.view_share_moments);
        friendView = root.findViewById(R.id.view_share_friend);
        qqView = root.findViewById(R.id.view_share_qq);
        weiboView = root.findViewById(R.id.view_share_weibo);
        root.findViewById(R.id.view_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        if (window != null) {
            // Bottom gravity with MATCH_PARENT width makes the panel span the full screen width
            // along the bottom edge, with its height following the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** 微信朋友圈 */
    public View getDynamicView() {
        return dynamicView;
    }

    /** 微信好友 */
    public View getFriendView() {
        return friendView;
    }

    /** QQ */
    public View getQQView() {
        return qqView;
    }

    /** 微博 */
    public View getWeiboView() {
        return weiboView;
    }
}
