package www.zhihuatemple.com.ui.fragment.fifth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelector;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.ImageBean;
import www.zhihuatemple.com.orm.SucResp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.LoggerUtil;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

/**
 * Settings screen for the signed-in user. It shows the stored avatar and nickname, shows either
 * the bind-mobile row or the reset-password row depending on whether a mobile number is stored,
 * and handles logout, nickname changes and avatar upload. For a nickname change, the dialog text
 * is kept in nick, posted, and confirmed through nickCallBack, parse and initNick, which update
 * the label and the stored value. For an avatar, tapping the header checks the storage-read
 * permission and opens a single-image picker. A file path that arrives through onNewBundle is
 * uploaded as multipart on a new thread, and the returned URL is kept in currentHeadPath and sent
 * to the head-modify endpoint. On success that URL is stored and loaded into the image view.
 */
public class PersonalFragment extends BaseBackFragment implements View.OnClickListener {
    private RelativeLayout rl_header;
    private ImageView img_header;
    private RelativeLayout rl_nick;
    private RelativeLayout rl_rest_pwd;
    private RelativeLayout rl_bind_mobile;
    private TextView tv_logout;
    private TextView tv_nick_name;

    private Gson gson = new Gson();
    /**
     * Holds the last text submitted from the nickname dialog. initNick reads it when the server
     * confirms, so if a second submit comes before the first reply, the later text is shown.
     */
    private String nick = "";
    private Callback nickCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            // parse consumes the body stream and the body is closed afterwards, even when parse
            // returns early on a bad status.
            parse(response);
            response.body().close();
        }
    };
    private String TAG = "pernal";

    /**
     * Gates on HTTP success, an HTTP code of 200 and an envelope status of 200. A non-200 envelope
     * shows the server's statusMsg as a toast. A parse exception is only printed.
     */
    private void parse(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO<SucResp> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SucResp>>() {
            }.getType());
            if (resp.getStatusCode() == 200) {
                initNick(resp.getData());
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
     * The nickname is applied only when suc is the exact string "true". Any other value, including
     * null, leaves the label and the stored nickname unchanged and shows nothing.
     */
    private void initNick(SucResp resp) {
        if (resp.getSuc() != null && resp.getSuc().equals("true")) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_mActivity, "修改昵称成功", Toast.LENGTH_SHORT).show();
                    tv_nick_name.setText(nick);
                    // Storing the nickname keeps initLocalData consistent when the screen becomes
                    // visible again.
                    PersonalInfoUtils.setNick(_mActivity, nick);
                }
            });
        }

    }

    public static PersonalFragment newInstance(Bundle args) {
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_personal, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        initLocalData();
    }

    /**
     * Runs from onActivityCreated and again from onSupportVisible. Coming back from the
     * bind-mobile or reset-password screens therefore refreshes the rows from stored data.
     */
    private void initLocalData() {

        if (PersonalInfoUtils.isHaveHead(_mActivity)) {
            GlideUtils.getInstance().LoadContextCircleBitmap(_mActivity,
                    PersonalInfoUtils.getHeader(_mActivity), img_header);
        }
        if (PersonalInfoUtils.isHaveNick(_mActivity)) {
            tv_nick_name.setText(PersonalInfoUtils.getNick(_mActivity));
        } else {
            // With no stored nickname, the label is left empty and shows a prompt hint instead.
            tv_nick_name.setHint("请输入昵称");
        }

        // Exactly one of the two rows is visible. With a mobile number stored, reset password is
        // shown; without one, binding is offered.
        if (PersonalInfoUtils.isHaveMobile(_mActivity)) {
            rl_bind_mobile.setVisibility(View.GONE);
            rl_rest_pwd.setVisibility(View.VISIBLE);
        } else {

            rl_bind_mobile.setVisibility(View.VISIBLE);
            rl_rest_pwd.setVisibility(View.GONE);
        }
    }

    private void showNick() {
        // A new input field is created for each dialog, so earlier text is not carried over.
        final TextInputEditText editText = new TextInputEditText(_mActivity);


        new AlertDialog.Builder(_mActivity)
                .setTitle("请输入昵称")//设置对话框标题

                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        // The input is trimmed first, so text made only of spaces counts as blank
                        // and is rejected with a toast. The dialog still closes after the positive
                        // button is pressed.
                        String text = StringUtils.trimEmpty(editText.getText().toString());
                        if (StringUtils.isBlank(text)) {
                            ToastUtils.show(_mActivity, "请输入昵称", Toast.LENGTH_SHORT);
                            return;
                        }
                        // The text is saved before the request goes out so initNick can show it
                        // once the server confirms.
                        nick = text;
                        requestModifyNick(text);

                    }


                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {//响应事件
                dialog.dismiss();
            }
        }).setCancelable(false).show();

    }

    /**
     * The parameter shadows the field of the same name, and both hold the same text when this is
     * called from the dialog.
     */
    private void requestModifyNick(String nick) {
        HashMap<String, String> map = new HashMap<>();

        map.put("platform", "android");
        map.put("nick_name", nick);
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));

        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.NICK_MODIFY, map, nickCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.settings, null);

        rl_header = (RelativeLayout) view.findViewById(R.id.rl_header);
        rl_nick = (RelativeLayout) view.findViewById(R.id.rl_nick);
        rl_rest_pwd = (RelativeLayout) view.findViewById(R.id.rl_rest_pwd);
        rl_bind_mobile = (RelativeLayout) view.findViewById(R.id.rl_bind_mobile);
        tv_logout = (TextView) view.findViewById(R.id.tv_logout);
        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        img_header = (ImageView) view.findViewById(R.id.img_header);
        // All five clickable views share this fragment as their listener, and onClick tells them
        // apart by object identity.
        tv_logout.setOnClickListener(this);
        rl_header.setOnClickListener(this);
        rl_rest_pwd.setOnClickListener(this);
        rl_bind_mobile.setOnClickListener(this);
        rl_nick.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {
        if (view == tv_logout) {
            // Stored personal data is cleared first, then the back stack is popped down to
            // MainFragment; false keeps MainFragment itself.
            PersonalInfoUtils.cleanData(_mActivity);
            popTo(MainFragment.class, false);
        } else if (view == rl_header) {
            pickImage();
        } else if (view == rl_rest_pwd) {
            start(PwdRestFragment.newInstance(null));
        } else if (view == rl_bind_mobile) {
            start(BindMobileFragment.newInstance(null));
        } else if (view == rl_nick) {
            showNick();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        initLocalData();
    }

    /**
     * Only the read-permission code is handled in onRequestPermissionsResult.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    /**
     * Matched in onActivityResult to recognise the image picker's result.
     */
    private static final int REQUEST_IMAGE = 2;

    /**
     * If the system says a rationale should be shown, a dialog explains it and only its OK button
     * makes the request; Cancel just closes the dialog. Otherwise the permission is requested
     * straight away.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(_mActivity, permission)) {
            new android.support.v7.app.AlertDialog.Builder(_mActivity)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(_mActivity, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(_mActivity, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // Only one permission is requested under this code, so the first entry is its
                // result. Once granted, pickImage runs again and this time opens the picker.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    private void pickImage() {
        // READ_EXTERNAL_STORAGE exists from API 16 (Jelly Bean). Below that the picker is opened
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boolean hasPermission = (ActivityCompat.checkSelfPermission(_mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.mis_permission_rationale),
                        REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            } else {
                // The picker is set to one image with a camera tile, and the previous selection is
                // passed in; it is null before the first pick.
                MultiImageSelector selector = MultiImageSelector.create(getActivity());
                selector.showCamera(true);
                selector.count(1);
                selector.single();
                selector.origin(mSelectPath);
                selector.start(getActivity(), REQUEST_IMAGE);
            }
        } else {
            MultiImageSelector selector = MultiImageSelector.create(getActivity());
            selector.showCamera(true);
            selector.count(1);
            selector.single();
            selector.origin(mSelectPath);
            selector.start(getActivity(), REQUEST_IMAGE);
        }
    }

    private ArrayList<String> mSelectPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker's paths come back under "select_result". They are joined with
                // newlines and shown as a toast. The upload starts from onNewBundle, not from
                // here.
                mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p);
                    sb.append("\n");
                }
                ToastUtils.show(_mActivity, sb.toString(), Toast.LENGTH_SHORT);

            }
        }
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        // An upload starts only when the incoming bundle has a "pic_str" entry, which is read as
        // the file path.
        if (bundle.containsKey("pic_str")) {
            final String str = (String) bundle.get("pic_str");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The upload runs on its own thread, and any exception thrown while
                        // building or sending it is printed.
                        request(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }

    }

    /**
     * Builds a multipart body with a file part "resource", which is always named android.png and
     * typed image/png, plus a platform field. No session id is sent in this request. It uses its
     * own OkHttpClient and is sent with enqueue.
     */
    private void request(String filePath) {
        OkHttpClient client = new OkHttpClient();
        MultipartBuilder builder = new MultipartBuilder();
        builder.addFormDataPart("resource", "android.png",
                RequestBody.create(MediaType.parse("image/png"), new File(filePath)));
        builder.addFormDataPart("platform", "android");

        RequestBody body = builder.build();

        Request request = new Request.Builder().url(ApiContext.HTTP_PRE + ApiContext.UPLOAD_FILE)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LoggerUtil.i("upload", "fail");


            }

            @Override
            public void onResponse(Response response) throws IOException {
                LoggerUtil.i("upload", "success");

                // A reply that is not a success, or not HTTP 200, ends the flow without any
                // message.
                if (!response.isSuccessful()) {
                    return;
                }
                if (response.code() != 200) {
                    return;
                }
                try {
                    final BaseResponseVO<ImageBean> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<ImageBean>>() {
                    }.getType());
                    if (resp.getStatusCode() == 200) {
                        ImageBean result = resp.getData();
                        if (result != null && result.getDetail_url() != null) {
                            // The URL is kept in a field because the head-modify reply does not
                            // return it, and parseheadCallBack stores this value once that reply
                            // succeeds.
                            currentHeadPath = result.getDetail_url();
                            // The second request is sent only when the upload returned a non-null
                            // detail URL.
                            requestHead(result.getDetail_url());
                        }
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
        });


    }

    private String currentHeadPath;

    /**
     * Sends the uploaded image URL with the session id so the server links it to the user's
     * profile.
     */
    private void requestHead(String headUrl) {
        HashMap<String, String> map = new HashMap<>();

        map.put("platform", "android");
        map.put("head_url", headUrl);
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));

        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HEAD_MODIFY, map, headCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Callback headCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseheadCallBack(response);
        }
    };

    /**
     * Unlike the nickname flow, success here depends only on an envelope status of 200, and the
     * suc field is not checked. The stored header is updated before the image view is reloaded
     * from it. Any other status shows the server's message.
     */
    private void parseheadCallBack(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO<SucResp> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SucResp>>() {
            }.getType());
            if (resp.getStatusCode() == 200) {
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(_mActivity, "上传成功", Toast.LENGTH_SHORT);
                        PersonalInfoUtils.setHeader(_mActivity, currentHeadPath);
                        GlideUtils.getInstance().LoadContextCircleBitmap(_mActivity,
                                PersonalInfoUtils.getHeader(_mActivity), img_header);
                    }
                });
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
}
