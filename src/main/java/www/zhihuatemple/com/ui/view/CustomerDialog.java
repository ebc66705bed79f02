/*
 * Shows a dialog with a title, scrollable body text and a close button, filled from the strings
 * given to the constructor. The fields are read only in onCreate, so the layout is built and
 * filled when the dialog is first shown. The window is then sized to a share of the screen width.
 */
package www.zhihuatemple.com.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import www.zhihuatemple.com.R;

/**
 * 介绍弹窗: 标题 + 可滚动的介绍文字 + 关闭按钮; 点外部也可关闭。
 */
public class CustomerDialog extends Dialog {

    private final String title;

    private final String content;

    public CustomerDialog(Context context, int themeResId, String title, String content) {
        super(context, themeResId);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer);
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(R.id.view_dialog_title)).setText(title);
        TextView tvContent = (TextView) findViewById(R.id.view_dialog_content);
        tvContent.setText(content);
        // 文字过长时在限定高度内滚动
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.view_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // getWindow can return null, so the width is set only when a window exists. On a 1080 px
        // wide screen the dialog is 918 px wide.
        if (getWindow() != null) {
            // 宽度为屏幕的 85%
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
