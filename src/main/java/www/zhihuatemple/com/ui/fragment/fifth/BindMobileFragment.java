/*
 * Binds a mobile number and password to the current session in two steps. Tapping tv_valid_code
 * records the number in currentMobile and posts it to VALID_CODE. A successful reply stores the
 * returned token in smsToken and starts a 60-second countdown that disables the button. Tapping
 * tv_rest_pwd checks the form against that state and posts it to WECHAT_BIND; on success the
 * mobile is saved locally and the page pops with a bind_success flag. Both OkHttp callbacks run
 * off the main thread, so toasts and the timer start go through runOnUiThread.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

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
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class BindMobileFragment extends BaseBackFragment implements View.OnClickListener {
    private TextInputEditText et_re_mobile;
    private TextInputEditText et_re_valid;
    private TextInputEditText et_re_pwd;
    private TextView tv_rest_pwd;
    private TextView tv_click_login;
    private TextView tv_valid_code;
    /**
     * Null until a code request succeeds; requestBindMobile refuses to submit while it is blank.
     */
    private String smsToken = null;
    /**
     * Set when a code is requested, not when the request succeeds, so it holds the last number
     * sent to VALID_CODE.
     */
    private String currentMobile = "";
    private Gson gson = new Gson();
    /**
     * A network failure is ignored; the countdown has not started, so the button can be tapped
     * again.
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

    private Callback bindMobileCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseBindData(response);
            // The body is closed after parseBindData has read its stream.
            response.body().close();
        }
    };

    /**
     * Same two HTTP checks as parseValidCodeData; a non-200 statusCode in the body shows the
     * server's statusMsg as a toast.
     */
    private void parseBindData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO<PersonalResp> resp = gson.fromJson(response.body().charStream(),
                    new TypeToken<BaseResponseVO<PersonalResp>>() {
                    }.getType());
            if (resp.getStatusCode() == 200) {
                getBindDate(resp.getData());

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

    private void getBindDate(PersonalResp data) {
        // Stores the mobile the server returned, not the typed one, then attaches bind_success and
        // pops this page.
        PersonalInfoUtils.setMobile(_mActivity, data.getMobile());
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_success", true);
        putNewBundle(bundle);
        pop();
    }

    private void parseValidCodeData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO<SmsTokenResp> resp = gson.fromJson(response.body().charStream(),
                    new TypeToken<BaseResponseVO<SmsTokenResp>>() {
                    }.getType());
            if (resp.getStatusCode() == 200) {
                // startTimer switches to the UI thread itself, so it can be called from this
                // network callback.
                startTimer();
                smsToken = resp.getData().getToken();
            } else if (resp.getStatusCode() == 1001) {
                PersonalInfoUtils.cleanData(_mActivity);
                popTo(MainFragment.class, false);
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

    public static BindMobileFragment newInstance(Bundle args) {
        BindMobileFragment fragment = new BindMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_bind_mobile, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.bind_mobile, null);
        et_re_mobile = (TextInputEditText) view.findViewById(R.id.et_re_mobile);
        et_re_valid = (TextInputEditText) view.findViewById(R.id.et_re_valid);
        et_re_pwd = (TextInputEditText) view.findViewById(R.id.et_re_pwd);
        tv_rest_pwd = (TextView) view.findViewById(R.id.tv_rest_pwd);
        tv_valid_code = (TextView) view.findViewById(R.id.tv_valid_code);
        tv_rest_pwd.setOnClickListener(this);
        tv_valid_code.setOnClickListener(this);
    }

    private void startTimer() {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_valid_code.setEnabled(false);
                timer.start();
            }
        });
    }

    /**
     * Runs 60000 ms and ticks every 1000 ms. The label shows whole seconds by integer division, so
     * 59400 ms left shows 59秒; onFinish re-enables the button and restores its text.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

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


    @Override
    public void onClick(View view) {
        // Views are told apart by identity; initView sets this listener on tv_rest_pwd and
        // tv_valid_code.
        if (view == tv_rest_pwd) {
            requestBindMobile();
        } else if (view == tv_click_login) {
            pop();
        } else if (view == tv_valid_code) {
            // The number is trimmed before the blank check, and the trimmed form is what gets sent
            // and recorded.
            String mobile = StringUtils.trimEmpty(et_re_mobile.getText().toString());
            if (StringUtils.isBlank(mobile)) {
                ToastUtils.show(_mActivity, "请输入手机号", Toast.LENGTH_SHORT);
                return;
            }
            requestValidSmsCode(mobile);
        }
    }

    private void requestValidSmsCode(String mobile) {
        HashMap<String, String> param = new HashMap<>();
        currentMobile = mobile;
        param.put("platform", "android");
        param.put("mobile", mobile);
        param.put("type", "register");
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.VALID_CODE, param, validCodeCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void requestBindMobile() {
        String pwd = StringUtils.trimEmpty(et_re_pwd.getText().toString());
        String code = StringUtils.trimEmpty(et_re_valid.getText().toString());
        String mobile = StringUtils.trimEmpty(et_re_mobile.getText().toString());
        // The checks run in order and stop at the first failure with a toast: a mobile is present,
        // a code was obtained, the mobile matches the one the code was sent to, a code was typed,
        // then the password length.
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.show(_mActivity, "请填写手机号", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isBlank(currentMobile) || StringUtils.isBlank(smsToken)) {
            ToastUtils.show(_mActivity, "请获取验证码", Toast.LENGTH_SHORT);
            return;
        }
        // Example: after requesting a code for one number and then editing the field to another,
        // the submit is refused, because the token was issued for currentMobile.
        if (!currentMobile.equals(mobile)) {
            ToastUtils.show(_mActivity, "请输入和获取验证码相同的手机号", Toast.LENGTH_SHORT);
            return;
        }

        if (StringUtils.isBlank(code)) {
            ToastUtils.show(_mActivity, "请填写验证码", Toast.LENGTH_SHORT);
            return;
        }
        // After trimming, the password must be 4 to 16 characters long; "abc" (3 characters) and a
        // 17-character password are both refused.
        if (StringUtils.isBlank(pwd) || pwd.length() < 4 || pwd.length() > 16) {
            ToastUtils.show(_mActivity, "请填写合法密码", Toast.LENGTH_SHORT);
            return;
        }

        // The password is sent as the upper-cased result of Md5.encrypt, not as typed.
        String newPwd = Md5.encrypt(pwd).toUpperCase();
        HashMap<String, String> param = new HashMap<>();
        param.put("platform", "android");
        param.put("mobile", mobile);
        param.put("code", code);
        param.put("token", smsToken);
        param.put("pwd", newPwd);
        // The session id from PersonalInfoUtils ties this bind to the account currently held on
        // the device.
        param.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));

        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.WECHAT_BIND, param, bindMobileCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
