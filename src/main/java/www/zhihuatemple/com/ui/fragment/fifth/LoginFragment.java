/*
 * Logs a user in with a mobile number and password or through WeChat authorization, then saves the
 * returned profile and closes itself. The password path checks the input in loginMember and posts
 * an MD5 hash. The WeChat path sends an auth request and sets isWxLogin. When the fragment becomes
 * visible again, it takes the stored WeChat code from PersonalInfoUtils and posts it in weLogin.
 * Both replies arrive on the OkHttp callback thread and are parsed into
 * BaseResponseVO<PersonalResp>. On status 200, getLoginDate writes session, head, nickname and
 * mobile to shared preferences and pops this fragment on the UI thread; any other status shows the
 * server's message as a toast.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.util.HashMap;

import www.zhihuatemple.com.App;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.PersonalResp;
import www.zhihuatemple.com.utils.Md5;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class LoginFragment extends BaseBackFragment implements View.OnClickListener {

    private ImageView image_wechat_login; //微信登录
    private TextView tv_register; //注册
    private TextView tv_login; //登录
    private TextView tv_forget_pwd; //忘记密码

    private TextInputEditText et_login_mobile; //手机号码
    private TextInputEditText et_login_pwd; //登录密码

    /**
     * Set only after an auth request is sent and cleared on the next visibility, so
     * onSupportVisible can tell a return from WeChat apart from other visibility changes.
     */
    private boolean isWxLogin; //是否微信登录

    /**
     * One Gson instance serves both response parsers.
     */
    private Gson gson = new Gson();


    /**
     * args may be null; every caller in this document passes null.
     */
    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_login, container, false);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(mToolbar);
        // Returns the view wrapped for swipe-back dismissal instead of the raw inflated layout.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.login, null);
        image_wechat_login = (ImageView) view.findViewById(R.id.image_wechat_login);
        tv_register = (TextView) view.findViewById(R.id.tv_register);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_forget_pwd = (TextView) view.findViewById(R.id.tv_forget_pwd);

        et_login_pwd = (TextInputEditText) view.findViewById(R.id.et_login_pwd);
        et_login_mobile = (TextInputEditText) view.findViewById(R.id.et_login_mobile);

        image_wechat_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; register and forgot-password push new fragments onto this
        // fragment's stack.
        if (v == image_wechat_login) {
            wechatLogin();
        } else if (v == tv_register) {
            start(RegisterFragment.newInstance(null));
        } else if (v == tv_forget_pwd) {
            start(PwdForgetFragment.newInstance(null));
        } else if (v == tv_login) {
            loginMember();
        }
    }

    /**
     * Builds a webpage message on a background thread and sends it to WeChat. For example, type 1
     * gives a titled message to a chat session, and any other value gives an empty title and the
     * timeline scene. It returns without any notice when the WeChat app is missing.
     */
    private void share(final int type) {
        if (!App.getWxApi().isWXAppInstalled()) {
            return;
        }
        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = "http://www.baidu.com";
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    if (type == 1) {
                        msg.title = "示例应用";
                    } else {
                        msg.title = "";
                    }
                    msg.description = "----";
                    ((BitmapDrawable) image_wechat_login.getDrawable()).getBitmap();

                    msg.thumbData = null;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction id that tells
                    // separate requests apart.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;

                    if (type == 1) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    App.getWxApi().sendReq(req);
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Without the WeChat app, it only shows a toast and leaves isWxLogin unchanged, so the next
     * visibility change does nothing.
     */
    private void wechatLogin() {
        if (!App.getWxApi().isWXAppInstalled()) {
            ToastUtils.show(_mActivity, "请先安装微信", Toast.LENGTH_SHORT);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope.
        req.scope = "snsapi_userinfo";
        req.state = "appstate@@";
        App.getWxApi().sendReq(req);
        isWxLogin = true;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isWxLogin) {
            // The flag is cleared before the code check, so a later visibility change cannot
            // repost without a new auth request.
            isWxLogin = false;
            if (PersonalInfoUtils.isHaveWxCode(_mActivity)) {
                weLogin(PersonalInfoUtils.getWxCode(_mActivity));
                // Blanks the stored code after posting so the same code is not sent again on a
                // later attempt.
                PersonalInfoUtils.setWxCode(_mActivity, "");
            }
        }
    }


    /**
     * onResponse runs on an OkHttp worker thread, which is why the parsers move every UI change
     * onto the UI thread.
     */
    private Callback loginCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseLoginData(response);
        }
    };

    /**
     * Posts a form with the platform and the WeChat code to the WeChat login endpoint; the reply
     * goes to wxLoginCallBack.
     */
    private void weLogin(String code) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("platform", "android");
        map.put("code", code);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.WECHAT_LOGIN, map, wxLoginCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates both fields before any network call and returns after showing a toast on the first
     * failed check.
     */
    private void loginMember() {
        String pwd = StringUtils.trimEmpty(et_login_pwd.getText().toString());
        String mobile = StringUtils.trimEmpty(et_login_mobile.getText().toString());

        if (StringUtils.isBlank(mobile)) {
            ToastUtils.show(_mActivity, "请填写手机号", Toast.LENGTH_SHORT);
            return;
        }

        // Lengths from 4 to 16 inclusive pass, so for example "abc" is rejected and "abcd" is
        // accepted.
        if (StringUtils.isBlank(pwd) || (pwd.length() < 4 || pwd.length() > 16)) {
            ToastUtils.show(_mActivity, "请填写合法密码", Toast.LENGTH_SHORT);
            return;
        }

        // Only the upper-cased MD5 string of the password goes into the request, never the typed
        // text.
        String cryptedPwd = Md5.encrypt(pwd).toUpperCase();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("platform", "android");
        map.put("mobile", mobile);
        map.put("pwd", cryptedPwd);

        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.MOBILE_LOGIN, map, loginCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录后获取数据并解析
     */
    private void parseLoginData(Response response) {
        // isSuccessful accepts any 2xx code, and the next check narrows that to exactly 200; a
        // 204, for example, passes here and stops there.
        if (!response.isSuccessful()) {
            return;
        }

        if (response.code() != 200) {
            return;
        }

        try {
            // The TypeToken keeps the generic argument, so getData yields a PersonalResp rather
            // than a generic map. Parse errors are caught below and only printed.
            final BaseResponseVO resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<PersonalResp>>() {
            }.getType());
            // This is the status code inside the JSON body, which is separate from the HTTP code
            // checked above.
            if (resp.getStatusCode() == 200) {
                PersonalResp perResp = (PersonalResp) resp.getData();
                getLoginDate(perResp);
            } else {
                // Toasts must be shown on the UI thread, and this method runs on the callback
                // thread.
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(_mActivity, resp.getStatusMsg(), Toast.LENGTH_SHORT);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信登录后解析数据
     */
    private void parseWxLoginData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }

        if (response.code() != 200) {
            return;
        }

        try {
            final BaseResponseVO resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<PersonalResp>>() {
            }.getType());
            if (resp.getStatusCode() == 200) {
                PersonalResp perResp = (PersonalResp) resp.getData();
                getLoginDate(perResp);
            } else {
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(_mActivity, resp.getStatusMsg(), Toast.LENGTH_SHORT);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the profile under fixed preference keys while still on the callback thread, so a
     * screen that rereads them when it becomes visible sees the new session. IS_BIND_MOBILE is
     * always written as the string "true" on both login paths.
     */
    private void getLoginDate(PersonalResp perResp) {
        String headUrl = perResp.getHead_url();
        String mobile = perResp.getMobile();
        String nickName = perResp.getNick_name();
        String sessionId = perResp.getSession_id();

        SharePreferencesUtils.setParam(_mActivity, "SESSION_ID", sessionId);
        SharePreferencesUtils.setParam(_mActivity, "HEAD_URL", headUrl);
        SharePreferencesUtils.setParam(_mActivity, "USER_NAME", nickName);
        SharePreferencesUtils.setParam(_mActivity, "MOBILE", mobile);
        SharePreferencesUtils.setParam(_mActivity, "IS_BIND_MOBILE", "true");

        // Hiding the keyboard and popping both touch views, so they run on the UI thread after the
        // preferences are written.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSoftInput();
                pop();
            }
        });
    }

    /**
     * Sends WeChat login replies to parseWxLoginData, which shares the success handling with the
     * password path.
     */
    private Callback wxLoginCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseWxLoginData(response);
        }
    };
}
