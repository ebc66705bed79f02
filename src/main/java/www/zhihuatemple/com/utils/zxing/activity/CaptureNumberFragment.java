/*
 * Lets the user type an exhibit number instead of scanning one. onCreateView inflates the layout,
 * sets up the toolbar and wraps the view for swipe-back. The input field and the confirm listener
 * are bound only later, in onActivityCreated, so onClick depends on that step having run. On
 * confirm, the number is normalised with trimEmpty, a blank one gets a toast, and any other is
 * passed to jumpToHallDetail.
 */
package www.zhihuatemple.com.utils.zxing.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

/**
 * 手动输入展品编号Fragment：输入编号后打开展品详情（同扫码结果）
 */
public class CaptureNumberFragment extends BaseBackFragment implements View.OnClickListener {
    private EditText et_number;
    private TextView tv_confirm;

    public static CaptureNumberFragment newInstance(Bundle args) {
        CaptureNumberFragment fragment = new CaptureNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_number, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the view that
        // initView searches.
        initView(getView());
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, false, R.string.capture_number, null);
        et_number = (EditText) view.findViewById(R.id.et_number);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_confirm) {
            // The blank check below sees the value after trimEmpty, not the raw field text.
            String number = StringUtils.trimEmpty(et_number.getText().toString());
            if (StringUtils.isBlank(number)) {
                ToastUtils.show(_mActivity, "请输入展品编号", Toast.LENGTH_SHORT);
                return;
            }
            // The keyboard is hidden while this fragment is still on screen, before the jump to
            // the detail page.
            hideSoftInput();
            //打开展品详情
            jumpToHallDetail(number);
        }
    }
}
