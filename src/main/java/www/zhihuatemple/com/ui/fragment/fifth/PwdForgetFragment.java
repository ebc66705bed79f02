/*
 * Runs a two-step forgotten-password flow: the user asks for an SMS code for a mobile number, then
 * submits that number, the code and a new password. requestValidSmsCode posts the number, and
 * validCodeCallBack passes the reply to parseValidCodeData, which stores the returned token in
 * smsToken and starts a 60-second countdown on the code button. requestForgetMember sends the
 * reset only once a token exists and the typed number equals currentMobile, the number the code
 * was requested for. pwdForgetCallBack hands the reply to parsePwdFindData, which toasts the
 * outcome on the UI thread and, on success only, returns to LoginFragment.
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
import www.zhihuatemple.com.orm.SmsTokenResp;
import www.zhihuatemple.com.orm.SucResp;
import www.zhihuatemple.com.utils.CountDownTimer;
import www.zhihuatemple.com.utils.Md5;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class PwdForgetFragment extends BaseBackFragment implements View.OnClickListener {


    /**
     * Bound in initView, so they are null until onActivityCreated has run.
     */
    private TextInputEditText et_re_mobile, et_re_valid, et_re_pwd;
    private TextView tv_click_login;
    private TextView tv_rest_pwd;
    private TextView tv_valid_code;
    /**
     * Set only by a successful code reply; requestForgetMember refuses to send while it is blank.
     */
    private String smsToken = null;
    /**
     * Overwritten on every code request, before any reply arrives, so it reflects the last number
     * asked for even if that request failed.
     */
    private String currentMobile = "";
    private Gson gson = new Gson();
    /**
     * Transport failures are dropped: no toast appears and the timer never starts, so the code
     * button stays usable for a retry.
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
    public static PwdForgetFragment newInstance(Bundle args) {
        PwdForgetFragment fragment = new PwdForgetFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The HTTP status is checked first, then the envelope's own statusCode, which is a separate
     * value carried in the JSON body. A non-200 body status shows the server's statusMsg; any
     * parse exception is printed and swallowed, so the user sees nothing.
     */
    private void parsePwdFindData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            BaseResponseVO<SucResp> resp = gson.fromJson(response.body().charStream(),
                    new TypeToken<BaseResponseVO<SucResp>>() {
                    }.getType());
            if (resp.getStatusCode() == 200) {
                getPwdFindDate(resp.getData());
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
     * Success needs suc to be exactly the string "true"; null or any other value toasts a failure
     * and returns early, leaving the user on the form to retry.
     */
    private void getPwdFindDate(SucResp data) {
        if (data.getSuc() == null || data.getSuc() == null || !(data.getSuc()
                .equals("true"))) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "找回密码失败", Toast.LENGTH_SHORT);
                }
            });

            return;
        } else {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "找回密码成功，请重新登录", Toast.LENGTH_SHORT);
                }
            });
        }
        // Reached only on success; navigation is posted to the UI thread because this method is
        // called from the network callback.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popTo(LoginFragment.class, false);
            }
        });

    }
    private Callback pwdForgetCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parsePwdFindData(response);
            // The body is closed after parsing whether or not parsing succeeded, since
            // parsePwdFindData catches its own exceptions.
            response.body().close();

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_forget_pwd, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        initView(getView());

    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.pwd_forget, null);
        et_re_mobile = (TextInputEditText) view.findViewById(R.id.et_re_mobile);
        et_re_valid = (TextInputEditText) view.findViewById(R.id.et_re_valid);
        et_re_pwd = (TextInputEditText) view.findViewById(R.id.et_re_pwd);
        tv_click_login = (TextView) view.findViewById(R.id.tv_click_login);
        tv_rest_pwd = (TextView) view.findViewById(R.id.tv_rest_pwd);
        tv_valid_code = (TextView) view.findViewById(R.id.tv_valid_code);
        tv_click_login.setOnClickListener(this);
        tv_rest_pwd.setOnClickListener(this);
        tv_valid_code.setOnClickListener(this);
    }

    /**
     * Called from parseValidCodeData off the UI thread, so both the view change and timer.start
     * are posted; disabling the button blocks another code request until onFinish.
     */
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
     * Views are matched by identity against the fields bound in initView.
     */
    @Override
    public void onClick(View v) {
        if (v == tv_click_login) {
            //登录
            pop();
        } else if (v == tv_rest_pwd) {
            requestForgetMember();
        } else if (v == tv_click_login) {
            pop();
        } else if (v == tv_valid_code) {
            //验证码
            String re_mobile = StringUtils.trimEmpty(et_re_mobile.getText().toString());
            if (StringUtils.isBlank(re_mobile)) {
                ToastUtils.show(_mActivity, "请输入手机号", Toast.LENGTH_SHORT);
                return;
            }
            requestValidSmsCode(re_mobile);
        }
    }

    private void requestValidSmsCode(String mobile) {
        HashMap<String, String> param = new HashMap<>();
        // Recorded before sending so requestForgetMember can later check the typed number against
        // it.
        this.currentMobile = mobile;
        param.put("platform", "android");
        param.put("mobile", mobile);
        param.put("type", "forget");
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.VALID_CODE, param, validCodeCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseValidCodeData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            BaseResponseVO<SmsTokenResp> resp = gson.fromJson(response.body().charStream(),
                    new TypeToken<BaseResponseVO<SmsTokenResp>>() {
                    }.getType());
            // The countdown starts only when the server accepted the request, and the token is
            // stored in the same step.
            if (resp.getStatusCode() == 200) {
                startTimer();
                smsToken = resp.getData().getToken();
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
     * 60 000 ms total with a tick every 1 000 ms; onFinish re-enables the button and restores its
     * label.
     */
    CountDownTimer timer = new CountDownTimer(60 *
            1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45 600 ms left shows 45 followed by the seconds
            // suffix.
            tv_valid_code.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            tv_valid_code.setEnabled(true);
            tv_valid_code.setText("发送验证码");
        }
    };

    /**
     * Checks run in order: number, token, number match, code, password; the first failure toasts
     * and returns. The password must be 4 to 16 characters after trimming, so "abc" is rejected
     * and a 16-character one passes.
     */
    private void requestForgetMember() {
        String re_pwd = StringUtils.trimEmpty(et_re_pwd.getText().toString());
        String re_valid = StringUtils.trimEmpty(et_re_valid.getText().toString());
        String re_mobile = StringUtils.trimEmpty(et_re_mobile.getText().toString());
        if (StringUtils.isBlank(re_mobile)) {
            ToastUtils.show(_mActivity, "请填写手机号", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isBlank(currentMobile) || StringUtils.isBlank(smsToken)) {
            ToastUtils.show(_mActivity, "请获取验证码", Toast.LENGTH_SHORT);
            return;
        }
        // If the user requests a code for one number and then edits the field, this stops the
        // token being sent with a different number.
        if (!currentMobile.equals(re_mobile)) {
            ToastUtils.show(_mActivity, "请输入和获取验证码相同的手机号", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isBlank(re_valid)) {
            ToastUtils.show(_mActivity, "请填写验证码", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isBlank(re_pwd) || re_pwd.length() < 4 || re_pwd.length() > 16) {
            ToastUtils.show(_mActivity, "请填写合法密码", Toast.LENGTH_SHORT);
            return;
        }
        // Only the uppercased output of Md5.encrypt is sent, never the typed password.
        String mPwd = Md5.encrypt(re_pwd).toUpperCase();
        HashMap<String, String> param = new HashMap<>();
        param.put("platform", "android");
        param.put("mobile", re_mobile);
        param.put("code", re_valid);
        param.put("token", smsToken);
        param.put("pwd", mPwd);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.PWD_FIND, param, pwdForgetCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
