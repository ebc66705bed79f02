/*
 * Registration screen that collects a nickname, mobile number, SMS code and password and signs the
 * user up over HTTP. Tapping the code label posts a code request; a successful reply stores the
 * SMS token, disables the label and starts a 60-second countdown. Registering then needs that
 * token and the same mobile number used for the code request. It posts the form with an
 * MD5-derived password and, on success, saves session and profile values to shared preferences
 * before returning to MainFragment. Replies are parsed in OkHttp callbacks, and UI work from them
 * is posted with runOnUiThread.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.PersonalResp;
import www.zhihuatemple.com.orm.SmsTokenResp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.utils.CountDownTimer;
import www.zhihuatemple.com.utils.Md5;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class RegisterFragment extends BaseBackFragment implements View.OnClickListener {

    private TextInputEditText et_re_nick,et_re_mobile,et_re_valid,et_re_pwd;
    private TextView tv_click_login;
    private TextView tv_register_member;
    private TextView tv_service;
    private TextView tv_private;
    private TextView tv_valid_code;
    private SmsTokenResp respData;
    /**
     * Token from the last successful code request; it is null until then, and registerMember
     * refuses to submit while it is blank.
     */
    private String smsToken =null;
    /**
     * Mobile number of the most recent code request, recorded when the request is sent rather than
     * when it succeeds; registration is allowed only when the entered number equals it.
     */
    private String currentMobile = "";

    private Gson gson = new Gson();
    /**
     * Handles the reply to the SMS code request; a failed request leaves smsToken and the label
     * unchanged.
     */
    private Callback validCodeCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseValidCodeData(response);
        }
    };

    /**
     * Handles the reply to the registration post; a failed request changes nothing on screen.
     */
    private Callback registerCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseRegisterData(response);
        }
    };

    /**
     * Accepts only HTTP 200: isSuccessful admits any 2xx, and the second check narrows that, so
     * for example a 201 returns silently. The JSON body carries its own status code; 200 there
     * passes the PersonalResp payload on, and anything else toasts the server's statusMsg. Parse
     * errors are caught and printed, so a malformed body ends the flow without feedback.
     */
    private void parseRegisterData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<PersonalResp>>(){}.getType());
            if (resp.getStatusCode() == 200) {
                getRegisterDate((PersonalResp) resp.getData());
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
     * Stores the returned session id, avatar URL, nickname and mobile under fixed preference keys
     * and marks the mobile as bound with the string "true". It then navigates back to MainFragment
     * on the main thread.
     */
    private void getRegisterDate(PersonalResp resp) {
        String head_url = resp.getHead_url();
        String mobile = resp.getMobile();
        String nick_name = resp.getNick_name();
        String session_id = resp.getSession_id();
        SharePreferencesUtils.setParam(_mActivity,"SESSION_ID",session_id);
        SharePreferencesUtils.setParam(_mActivity,"HEAD_URL",head_url);
        SharePreferencesUtils.setParam(_mActivity,"USER_NAME",nick_name);
        SharePreferencesUtils.setParam(_mActivity,"MOBILE",mobile);
        SharePreferencesUtils.setParam(_mActivity,"IS_BIND_MOBILE","true");
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popTo(MainFragment.class,false);
            }
        });
    }

    /**
     * Uses the same HTTP 200 gate as parseRegisterData. When the body status is 200 it starts the
     * countdown and keeps the token for registerMember; otherwise it toasts the server message.
     */
    private void parseValidCodeData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SmsTokenResp>>(){}.getType());
            if (resp.getStatusCode() == 200) {
                startTimer();
                smsToken = ((SmsTokenResp) resp.getData()).getToken();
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
     * Sixty-second countdown that ticks once a second. The label shows whole remaining seconds by
     * integer division, so 59400 ms shows 59. When it finishes, the label is re-enabled and reset
     * so a new code can be requested.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_valid_code.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            tv_valid_code.setEnabled(true);
            tv_valid_code.setText("发送验证码");
        }
    };

    /**
     * Factory that attaches the given bundle as the fragment's arguments.
     */
    public static RegisterFragment newInstance(Bundle bundle){
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_register, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        // Whatever onCreateView returns becomes getView(), so initView searches inside this
        // wrapper for the inflated widgets.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are wired here because getView() is only available after onCreateView has
        // returned the root.
        initView(getView());
    }

    private void initView(View view) {
        // 初始化 toolbar
        initNonHomeToolBar(view, false, true, R.string.register, null);

        et_re_nick = (TextInputEditText)view.findViewById(R.id.et_re_nick);
        et_re_mobile = (TextInputEditText)view.findViewById(R.id.et_re_mobile);
        et_re_valid = (TextInputEditText)view.findViewById(R.id.et_re_valid);
        et_re_pwd = (TextInputEditText)view.findViewById(R.id.et_re_pwd);

        tv_service = (TextView)view.findViewById(R.id.tv_service);
        tv_private = (TextView)view.findViewById(R.id.tv_private);
        tv_click_login = (TextView)view.findViewById(R.id.tv_click_login);
        tv_register_member = (TextView)view.findViewById(R.id.tv_register_member);
        tv_valid_code = (TextView)view.findViewById(R.id.tv_valid_code);

        // Underlines the terms-of-service and privacy labels so they read as links.
        tv_service.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_private.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tv_click_login.setOnClickListener(this);
        tv_register_member.setOnClickListener(this);
        tv_private.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        tv_valid_code.setOnClickListener(this);
    }

    /**
     * Disabling the label blocks repeat requests until the timer's onFinish re-enables it. The
     * work is posted to the main thread because this method is called from the network callback.
     */
    private void startTimer(){
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_valid_code.setEnabled(false);
                timer.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the identity of the clicked view. The terms and privacy labels open
        // AboutFragment with a sysType argument of service or private.
        if (v == tv_service) {
            Bundle bundle = new Bundle();
            bundle.putString("sysType","service");
            start(AboutFragment.newInstance(bundle));
        }else if (v == tv_private) {
            Bundle bundle = new Bundle();
            bundle.putString("sysType","private");
            start(AboutFragment.newInstance(bundle));
        }else if (v == tv_register_member) {
            registerMember();
        }else if (v == tv_click_login) {
           // The login link just pops this screen.
           pop();
        }else if (v == tv_valid_code){
            // Checks only that the mobile, after StringUtils.trimEmpty, is not blank before
            // requesting a code.
            String mobile = StringUtils.trimEmpty(et_re_mobile.getText().toString());
            if (StringUtils.isBlank(mobile)){
                ToastUtils.show(_mActivity,"请输入手机号",Toast.LENGTH_SHORT);
                return;
            }
            requestValidSmsCode(mobile);
        }
    }

    private void requestValidSmsCode(String mobile) {
        HashMap<String, String> map = new HashMap<>();
        // Records the number before posting. A later failed request therefore still changes
        // currentMobile, while smsToken keeps any earlier value.
        currentMobile = mobile;
        map.put("platform", "android");
        map.put("mobile", mobile);
        map.put("type", "register");
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.VALID_CODE, map, validCodeCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates in order and stops with a toast at the first problem. The checks cover the
     * nickname, the mobile, an obtained code token, a mobile that matches the one the code was
     * sent to, the code, and then a password of 4 to 16 characters inclusive, so 3 or 17
     * characters are rejected.
     */
    private void registerMember() {
        String nick = StringUtils.trimEmpty(et_re_nick.getText().toString());
        String pwd = StringUtils.trimEmpty(et_re_pwd.getText().toString());
        String code = StringUtils.trimEmpty(et_re_valid.getText().toString());
        String mobile = StringUtils.trimEmpty(et_re_mobile.getText().toString());
        if (StringUtils.isBlank(nick)){
            ToastUtils.show(_mActivity,"请填写昵称",Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isBlank(mobile)){
            ToastUtils.show(_mActivity,"请填写手机号",Toast.LENGTH_SHORT);
            return;
        }

        // For example, requesting a code for one number and then editing the field to another
        // fails the next check even though a token exists.
        if (StringUtils.isBlank(currentMobile)||StringUtils.isBlank(smsToken)) {
            ToastUtils.show(_mActivity,"请获取验证码",Toast.LENGTH_SHORT);
            return;
        }

        if (!currentMobile.equals(mobile)) {
            ToastUtils.show(_mActivity,"请输入和获取验证码相同的手机号",Toast.LENGTH_SHORT);
            return;
        }

        if (StringUtils.isBlank(code)){
            ToastUtils.show(_mActivity,"请填写验证码",Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isBlank(pwd)||(pwd.length()<4||pwd.length()>16)){
            ToastUtils.show(_mActivity,"请填写合法密码",Toast.LENGTH_SHORT);
            return;
        }
        // Only the upper-cased Md5.encrypt result of the password is sent, together with the token
        // from the code request.
        String md5Pwd = Md5.encrypt(pwd).toUpperCase();
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("mobile", mobile);
        map.put("nick_name", nick);
        map.put("code", code);
        map.put("token", smsToken);
        map.put("pwd", md5Pwd);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.MOBILE_REGISTER, map, registerCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
