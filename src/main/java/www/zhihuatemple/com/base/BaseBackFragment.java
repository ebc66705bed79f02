/*
 * Base for pages pushed on top of others, with swipe-back and a half-distance parallax. It offers
 * toolbar setup helpers that wire a QR icon to open the scan page for a result and a settings icon
 * to a caller-supplied listener. Scan results come back through onFragmentResult, which pulls the
 * hallno value out of the scanned text and opens the exhibit detail page, or opens manual number
 * entry. onResume and onPause report page start and end to the analytics agent under the runtime
 * class name.
 */
package www.zhihuatemple.com.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsDetailFragment;
import www.zhihuatemple.com.utils.zxing.activity.CaptureMainFragment;
import www.zhihuatemple.com.utils.zxing.activity.CaptureNumberFragment;

/**
 * 可返回的Fragment基类
 */
public class BaseBackFragment extends SwipeBackFragment {

    private static final String TAG = "Fragmentation";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The page underneath moves at half the swipe distance while this one is swiped away.
        setParallaxOffset(0.5f);
    }

    /**
     * Init the toolbar nav menu
     * 初始化Toolbar返回栏
     */
    protected void initToolbarNav(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The arrow calls the activity's onBackPressed, so it takes the same path as the hardware
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
    }

    /**
     * 初始化 非 首页 的 toolbar
     * */
    public void initNonHomeToolBar(View view, boolean isShowIvSettings, boolean isShowIvQr, int titleName, View.OnClickListener listener) {

        // The given view must contain img_qr, img_setting and tv_tb; if one is missing,
        // findViewById returns null and the calls below throw.
        ImageView imgQr = (ImageView) view.findViewById(R.id.img_qr);
        ImageView imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is not checked in onFragmentResult, so the result is handled by
                // result code alone.
                startForResult(CaptureMainFragment.newInstance(new Bundle()), 1212); //展品二维码
            }
        });
        imgSetting.setOnClickListener(listener);
        imgQr.setVisibility(isShowIvQr ? View.VISIBLE : View.GONE);
        imgSetting.setVisibility(isShowIvSettings ? View.VISIBLE : View.GONE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tb);
        tvTitle.setText(titleName);
    }

    /**
     * Same setup as initNonHomeToolBar, but it also always shows the collect icon and returns it,
     * so the caller can attach its own listener and change its image.
     */
    public ImageView initHasCollectNonHomeToolBar(View view, boolean isShowIvSettings, boolean isShowIvQr, int titleName, View.OnClickListener listener) {
        ImageView imgQr = (ImageView) view.findViewById(R.id.img_qr);
        ImageView imgCollect = (ImageView) view.findViewById(R.id.img_collect);
        ImageView imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForResult(CaptureMainFragment.newInstance(new Bundle()), 1212); //展品二维码
            }
        });
        imgSetting.setOnClickListener(listener);
        imgQr.setVisibility(isShowIvQr ? View.VISIBLE : View.GONE);
        imgSetting.setVisibility(isShowIvSettings ? View.VISIBLE : View.GONE);
        imgCollect.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tb);
        tvTitle.setText(titleName);
        return imgCollect;
    }

    /**
     * String-title overload of the method above; the int version passes a resource id to setText
     * instead.
     */
    public ImageView initHasCollectNonHomeToolBar(View view, boolean isShowIvSettings, boolean isShowIvQr, String titleName, View.OnClickListener listener) {
        ImageView imgQr = (ImageView) view.findViewById(R.id.img_qr);
        ImageView imgCollect = (ImageView) view.findViewById(R.id.img_collect);
        ImageView imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForResult(CaptureMainFragment.newInstance(new Bundle()), 1212); //展品二维码
            }
        });
        imgSetting.setOnClickListener(listener);
        imgQr.setVisibility(isShowIvQr ? View.VISIBLE : View.GONE);
        imgSetting.setVisibility(isShowIvSettings ? View.VISIBLE : View.GONE);
        imgCollect.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tb);
        tvTitle.setText(titleName);
        return imgCollect;
    }

    /**
     * 初始化 非 首页 的 toolbar
     * */
    public void initNonHomeToolBar(View view, boolean isShowIvSettings, boolean isShowIvQr, String titleName, View.OnClickListener listener) {

        ImageView imgQr = (ImageView) view.findViewById(R.id.img_qr);
        ImageView imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startForResult(CaptureMainFragment.newInstance(new Bundle()), 1212); //展品二维码
            }
        });
        imgSetting.setOnClickListener(listener);
        imgQr.setVisibility(isShowIvQr ? View.VISIBLE : View.GONE);
        imgSetting.setVisibility(isShowIvSettings ? View.VISIBLE : View.GONE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tb);
        tvTitle.setText(titleName);
    }

    /**
     * 初始化 非 首页 的 toolbar
     * */
    public TextView initNumberHomeToolBar(View view, boolean isShowIvSettings, boolean isShowIvQr, String titleName, View.OnClickListener listener) {
        ImageView imgQr = (ImageView) view.findViewById(R.id.img_qr);
        ImageView imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        TextView tvCaptureNumber = (TextView) view.findViewById(R.id.tv_capture_number);
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses 1313 rather than 1212, but onFragmentResult ignores the request code, so
                // the scan is handled the same way.
                startForResult(CaptureMainFragment.newInstance(new Bundle()), 1313);
            }
        });
        imgSetting.setOnClickListener(listener);
        imgQr.setVisibility(isShowIvQr ? View.VISIBLE : View.GONE);
        imgSetting.setVisibility(isShowIvSettings ? View.VISIBLE : View.GONE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_tb);
        tvTitle.setText(titleName);
        tvCaptureNumber.setVisibility(View.VISIBLE);
        // Returned already visible, for the caller to fill in and bind.
        return tvCaptureNumber;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // For example, "x?a=1&hallno=A12&b=2" is cut from "hallno" to "hallno=A12&b=2" and split
        // on "&" into "hallno=A12" and "b=2". Only the first piece matches, so the detail page
        // opens for "A12". Every piece that contains hallno and has an "=" opens its own page. A
        // value with a second "=", as in "hallno=A=B", yields only "A".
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
            // Opens the manual number entry page with no arguments.
            start(CaptureNumberFragment.newInstance(null));
        }
    }

    /**
     * Marks the start as coming from a scan, with the hall number under "hall_no" for the detail
     * page to read.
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

        // Uses the runtime class name, so each subclass is counted as its own page; it pairs with
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }
}
