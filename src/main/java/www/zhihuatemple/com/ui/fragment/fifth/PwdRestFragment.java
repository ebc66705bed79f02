/*
 * Lets a logged-in user change their password by entering the old password, a new one and a
 * confirmation. requestPwdModify validates lengths and the match, passes both passwords through
 * Md5.encrypt and uppercases them, and posts them with the stored session id. pwdModifyCallBack
 * hands the reply to parsePwdModifyData, which unwraps the JSON envelope; getPwdModifyDate then
 * toasts the result and, on success only, pops this fragment.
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
import www.zhihuatemple.com.orm.SucResp;
import www.zhihuatemple.com.utils.Md5;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class PwdRestFragment extends BaseBackFragment implements View.OnClickListener {


    /**
     * Bound in initView; null until onActivityCreated has run.
     */
    private TextInputEditText et_old_pwd, et_re_pwd, et_re_pwd_confirm;
    private TextView tv_rest_pwd;

    private Gson gson = new Gson();
    /**
     * Transport failures produce no message; only replies that arrive are parsed.
     */
    private Callback pwdModifyCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parsePwdModifyData(response);
        }
    };
    public static PwdRestFragment newInstance(Bundle args) {
        PwdRestFragment fragment = new PwdRestFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Both the HTTP code and the envelope's statusCode must be 200; a non-200 body status toasts
     * statusMsg, and parse exceptions are printed and swallowed.
     */
    private void parsePwdModifyData(Response response) {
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
                getPwdModifyDate(resp.getData());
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
     * Success requires suc to equal the string "true" exactly; anything else toasts a failure and
     * returns before pop, keeping the form open.
     */
    private void getPwdModifyDate(SucResp data) {
        if (data.getSuc() == null || data.getSuc() == null || !(data.getSuc()
                .equals("true"))) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "密码重置失败", Toast.LENGTH_SHORT);
                }
            });

            return;
        } else {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "密码重置成功", Toast.LENGTH_SHORT);
                }
            });
        }
        // Posted to the UI thread because this runs from the network callback; reached only on
        // success.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pop();
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_forget_rest_pwd, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());

    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.pwd_reset, null);
        et_old_pwd = (TextInputEditText) view.findViewById(R.id.et_old_pwd);
        et_re_pwd = (TextInputEditText) view.findViewById(R.id.et_re_pwd);
        et_re_pwd_confirm = (TextInputEditText) view.findViewById(R.id.et_re_pwd_confirm);
        tv_rest_pwd = (TextView) view.findViewById(R.id.tv_rest_pwd);
        tv_rest_pwd.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // The reset button is the only view registered with this listener.
        if (v == tv_rest_pwd) {
            requestPwdModify();
        }
    }

    private void requestPwdModify() {
        String old_pwd = StringUtils.trimEmpty(et_old_pwd.getText().toString());
        String re_pwd = StringUtils.trimEmpty(et_re_pwd.getText().toString());
        String re_pwd_confirm = StringUtils.trimEmpty(et_re_pwd_confirm.getText().toString());
        // Each password must be 4 to 16 characters after trimming: a 3-character old password is
        // rejected before the new one is checked.
        if (StringUtils.isBlank(old_pwd) || old_pwd.length() < 4 || old_pwd.length() > 16) {
            ToastUtils.show(_mActivity, "请填写合法旧密码", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isBlank(re_pwd) || re_pwd.length() < 4 || re_pwd.length() > 16) {
            ToastUtils.show(_mActivity, "请填写合法新密码", Toast.LENGTH_SHORT);
            return;
        }
        // The confirmation gets no length check of its own, but it must equal re_pwd, so it
        // inherits the same bounds.
        if (!re_pwd.equals(re_pwd_confirm)) {
            ToastUtils.show(_mActivity, "请填写两次相同的密码", Toast.LENGTH_SHORT);
            return;
        }
        // Both passwords go through the same hash-and-uppercase step, so the server compares them
        // in the same form.
        String mPwd = Md5.encrypt(re_pwd).toUpperCase();
        String mPwdOld = Md5.encrypt(old_pwd).toUpperCase();
        HashMap<String, String> param = new HashMap<>();
        param.put("platform", "android");
        param.put("pwd", mPwdOld);
        param.put("pwd_new", mPwd);
        // The session id identifies whose password to change; this screen assumes the user is
        // logged in.
        param.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.PWD_MODIFY, param, pwdModifyCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
