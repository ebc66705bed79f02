/*
 * Base for top-level tab pages: a back press exits the activity only when it comes within two
 * seconds of the previous one. The home toolbar starts the scan page through the parent
 * MainFragment. Scan results are parsed for a hallno value, in the same way as in
 * BaseBackFragment, to open the exhibit detail page or the number entry page. Page start and end
 * are reported to analytics in onResume and onPause.
 */
package www.zhihuatemple.com.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsDetailFragment;
import www.zhihuatemple.com.utils.zxing.activity.CaptureMainFragment;
import www.zhihuatemple.com.utils.zxing.activity.CaptureNumberFragment;

/**
 * 首页Fragment基类：处理双击退出、首页 toolbar 及二维码扫描结果
 */
public abstract class BaseMainFragment extends SupportFragment {

    /**
     * Only compared in onActivityResult; fragment results below are told apart by result code
     * instead.
     */
    private static final int CODE_REQUEST = 1009; //扫码结果的 请求码

    private static final long WAIT_TIME = 2000L;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    private long TOUCH_TIME = 0;

    private SupportFragment currentFragment;


    @Override
    public boolean onBackPressedSupport() {
        // For example, a press at 10000 ms stores 10000. A press at 11500 ms is 1500 ms later,
        // under 2000, so the activity finishes. A press at 12500 ms would instead show the hint
        // again and store 12500.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            _mActivity.finish();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(_mActivity, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        }
        // Always consumes the back event, so the activity never handles it by default.
        return true;
    }


    /**
     * 初始化 首页的   toolbar
     * */
    public void initHomeToolBar(View view, boolean isShowIvSettings, boolean isShowIvQr, int titleName, View.OnClickListener listener) {
        ImageView imgQr = (ImageView) view.findViewById(R.id.img_qr);
        ImageView imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        // The scan page is started from the parent, which must be a MainFragment; any other parent
        // makes this cast throw.
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment)getParentFragment()).startForResult(CaptureMainFragment.newInstance(new Bundle()), 1313);
            }
        });
        imgSetting.setOnClickListener(listener);
        imgQr.setVisibility(isShowIvQr ? View.VISIBLE : View.GONE);
        imgSetting.setVisibility(isShowIvSettings ? View.VISIBLE : View.GONE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tb);
        tvTitle.setText(titleName);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Same hallno parsing as BaseBackFragment: each "&" piece that contains hallno and an "="
        // opens a detail page for the text after the first "=".
        if (resultCode == CaptureMainFragment.RESULT_SCAN) {
            //处理二维码
            if (data != null) {
                String resultString = data.getString("qr_scan_result");
                String content = "";
                if ((resultString != null) && (resultString.contains("hallno"))) {
                    content = resultString.substring(resultString.indexOf("hallno"));
                    String[] param = content.split("&");
                    int paramCount = param.length;

                    for (int i = 0; i < paramCount; ++i) {
                        String keyValue = param[i];
                        String key;
                        if ((keyValue != null) && (keyValue.contains("hallno")) && (keyValue.split("=").length > 1)) {
                            key = keyValue.split("=")[1];
                            jumpToHallDetail(key);
                        }
                    }
                }
            }
        }
        //如果没有成功获取数字
        if (CaptureMainFragment.RESULT_INPUT_NUMBER == resultCode) {
            // Checked independently of the scan branch and opens the manual number entry page.
            start(CaptureNumberFragment.newInstance(null));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only activity results for CODE_REQUEST that carry extras, splitting the scanned
        // text the same way as onFragmentResult.
        if ((requestCode == CODE_REQUEST) && (data != null) && (data.getExtras() != null)) {
            String resultString = data.getExtras().getString("qr_scan_result");
            String content = "";
            if ((resultString != null) && (resultString.contains("hallno"))) {
                content = resultString.substring(resultString.indexOf("hallno"));
                String[] param = content.split("&");
                int paramCount = param.length;

                for (int i = 0; i < paramCount; ++i) {
                    String keyValue = param[i];
                    String key;
                    if ((keyValue != null) && (keyValue.contains("hallno")) && (keyValue.split("=").length > 1)) {
                        key = keyValue.split("=")[1];
                    }
                }
            }
        }
    }

    /**
     * The "isScan" flag tells the detail page the hall number came from a scan.
     */
    public void jumpToHallDetail(String id) {
        Bundle args = new Bundle();
        args.putString("hall_no", id);
        args.putBoolean("isScan", true);
        start(HallGoodsDetailFragment.newInstance(args));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The runtime class name keeps each tab page's analytics separate; it pairs with onPageEnd
        // in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }
}
