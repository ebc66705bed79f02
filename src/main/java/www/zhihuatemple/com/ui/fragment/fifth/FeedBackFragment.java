/*
 * Lets the user send feedback text. Tapping tv_sub checks that the EditText is not empty once
 * spaces are removed, then posts the text with the platform and a session id from
 * SharedPreferences to the feedback endpoint. When the body's statusCode is 200, a success toast
 * is posted to the UI thread and the fragment pops itself; every other outcome, including a
 * network failure, leaves the form as it is with no message.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.SucResp;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class FeedBackFragment extends BaseBackFragment implements View.OnClickListener {


    private TextView tv_sub;
    private EditText et_feed_back;


    private Gson gson = new Gson();

    //提交反馈 Callback
    private Callback downCallBack = new Callback() {
        @Override
        public void onResponse(Response response) throws IOException {
            // The response is decoded on the OkHttp callback thread.
            parseData(response);

        }

        // A network failure shows nothing, and the typed text stays in the form.
        @Override
        public void onFailure(Request request, IOException e) {

        }
    };


    //解析数据
    private void parseData(Response response) {

        if (!response.isSuccessful()) {
            return;
        }

        // Only an exact HTTP 200 goes on to decoding.
        if (response.code() != 200) {
            return;
        }
        try {
            // The TypeToken keeps the generic type, so data is decoded as SucResp.
            final BaseResponseVO<SucResp> resp
                    = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SucResp>>() {
            }.getType());

            // Only the body's statusCode 200 counts as success; other values are ignored without a
            // message.
            if (resp.getStatusCode() == 200) {

                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(_mActivity, "提交成功");
                    }
                });

                // pop() runs right after the toast is posted, from the callback thread.
                pop();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static FeedBackFragment newInstance(Bundle bundle) {


        FeedBackFragment fragment = new FeedBackFragment();

        // The caller's Bundle is stored as given; the fragment never reads it.
        fragment.setArguments(bundle);


        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_feedback, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView(getView());

    }

    /**
     * 提交反馈内容
     */
    private void requestFeedBack(String content) {
        Map<String, String> questParam = getQuestParam(content);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.FEED_BACK, questParam, downCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Map<String, String> getQuestParam(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("content", content);
        // The session id is read from SharedPreferences under "SESSION_ID", with "" as the
        // default, and cast to String.
        map.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return map;
    }

    private void initView(View view) {

        //设置标题
        initNonHomeToolBar(view, false, true, R.string.feed_back, null);

        et_feed_back = (EditText) view.findViewById(R.id.et_feed_back);
        tv_sub = (TextView) view.findViewById(R.id.tv_sub);

        // The fragment is its own click listener, and onClick tells the views apart by identity.
        tv_sub.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        if (view == tv_sub) {
            String s = et_feed_back.getText().toString();

            if (s == null) {
                ToastUtils.showShort(_mActivity, "请输入留言");
                return;
            }

            // Only space characters are removed. For example, "   " becomes "" and is rejected,
            // while a lone newline stays non-empty and passes.
            String replace = s.replace(" ", "");

            if (replace.isEmpty()) {
                ToastUtils.showShort(_mActivity, "请输入留言");
                return;

            }
            // The original text is sent, not the stripped copy, so "a b" goes out with its inner
            // space kept.
            requestFeedBack(s);

        }
    }
}
