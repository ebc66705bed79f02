/*
 * A dialog that shows a picture and three lines of text for one map item, and can be placed at a
 * given point on the screen. The constructor stores the content, onCreate inflates the layout and
 * fills it through initView, and reloadShow shows the dialog and then moves its window. A tap on
 * the layout's root view passes hall_no and nameDes to the listener set through
 * setOnItemClickListener.
 */
package www.zhihuatemple.com.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.listener.EyeDialogListener;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;

public class EyeDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String name;

    private String nameDes;

    private String nameTitle;

    private String picUrl;

    private View rootView;

    private String hall_no;

    private EyeDialogListener listener;

    private ImageView img_cover;
    private TextView tv_name;
    private TextView tv_name_des;
    private TextView tv_name_title;

    /**
     * Leaves the texts, picUrl and hall_no null, so initView passes null to setText and a tap
     * reports a null hall_no.
     */
    public EyeDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public EyeDialog(@NonNull Context context, int themeResId, String name, String nameDes, String nameTitle, String picUrl,
                     String hall_no) {
        super(context, themeResId);
        this.name = name;
        this.nameDes = nameDes;
        this.nameTitle = nameTitle;
        this.picUrl = picUrl;
        this.context = context;
        this.hall_no = hall_no;
    }

    protected EyeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, String name,
                        String nameDes, String nameTitle, String picUrl, String hall_no) {
        super(context, cancelable, cancelListener);
        this.name = name;
        this.nameDes = nameDes;
        this.nameTitle = nameTitle;
        this.picUrl = picUrl;
        this.context = context;
        this.hall_no = hall_no;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //初始化布局文件
        rootView = View.inflate(context, R.layout.eye_layout, null);
        setContentView(rootView);
        // A tap outside the window dismisses the dialog.
        setCanceledOnTouchOutside(true);

        // initView must run after setContentView, because findViewById searches the inflated
        // layout and rootView must be set before the click listener is attached to it.
        initView();

    }


    @Override
    public void show() {
        super.show();//显示自定义dialog
    }


    /**
     * 跟随地图点击显示dialog
     *
     * @param x
     * @param y
     */
    public void reloadShow(int x, int y) {
        // show comes first so that the first call builds the content through onCreate; the window
        // attributes are then changed on the window already showing.
        show();
        setWindowLocation(x, y);
    }


    /**
     * 将dialog放到指定位置，并设置固定宽度
     */
    public void setWindowLocation(int x, int y) {

        //获得对话框当前的参数值
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With TOP|LEFT gravity, lp.x and lp.y are offsets from the top left corner, so the given
        // point becomes the dialog's top left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = x;
        lp.y = y;
        //宽高可设置具体大小
        lp.width = DensityUtil.dip2px(context, 180);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;

        getWindow().setAttributes(lp);
    }


    private void initView() {

        img_cover = (ImageView) findViewById(R.id.img_cover);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name_des = (TextView) findViewById(R.id.tv_name_des);
        tv_name_title = (TextView) findViewById(R.id.tv_name_title);

        tv_name.setText(name);
        tv_name_des.setText(nameDes);
        tv_name_title.setText(nameTitle);

        GlideUtils.getInstance().loadNormalPic(context, picUrl, img_cover);

        rootView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only taps on the root view are reported, and a tap does nothing while no listener is
        // set.
        if (v == rootView) {
            if (listener != null) {
                listener.onItemClickListener(hall_no, nameDes);
            }
        }
    }


    public void setOnItemClickListener(EyeDialogListener listener) {
        this.listener = listener;
    }


}
