/*
 * Receives WeChat SDK callbacks. Each intent that arrives through onCreate or onNewIntent goes to
 * the app's WeChat API, which calls back onReq or onResp on this activity. A successful auth
 * response stores its code, and a successful share response sets the share flag through
 * PersonalInfoUtils. onReq, onResp and an unhandled intent each finish the activity.
 */
package www.zhihuatemple.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import www.zhihuatemple.com.App;
import www.zhihuatemple.com.utils.PersonalInfoUtils;

/**
 * 微信回调页：登录成功保存授权 code（LoginFragment 用它换取会话），分享成功设置分享标志（详情页据此上报分享）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply when this activity instance is
        // reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        boolean handled = false;
        try {
            // An exception from the SDK is printed and treated like an unhandled intent, so the
            // activity still closes.
            handled = App.getWxApi().handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //不是微信的回调，直接关闭
        if (!handled) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK counts. A cancelled or denied login leaves the stored code as it was and
        // sets no share flag.
        if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp instanceof SendAuth.Resp) {
                //微信登录：保存 code
                PersonalInfoUtils.setWxCode(this, ((SendAuth.Resp) resp).code);
            } else if (resp instanceof SendMessageToWX.Resp) {
                //微信分享成功
                PersonalInfoUtils.setShareFlag(this, true);
            }
        }
        finish();
    }
}
