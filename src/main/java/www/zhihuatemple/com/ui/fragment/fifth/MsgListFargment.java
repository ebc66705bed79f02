/*
 * Shows a paged list of server messages in a RecyclerView wrapped by an XRefreshView that supports
 * pull-down refresh and pull-up load-more. onActivityCreated builds the views and requests page 0.
 * Pull-down resets pageIdx to 0 and requests through downCallBack, and pull-up asks for pageIdx +
 * 1 through upCallBack. Each callback first stops its own indicator on the UI thread, then
 * parseData checks the HTTP and envelope status codes and, on the UI thread, either replaces the
 * adapter's data (DOWN) or appends to it (UP). pageIdx is shared by the refresh listener and
 * parseData, and it only moves forward once a load-more page has been applied.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.adapter.MessageAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.MsgResp;
import www.zhihuatemple.com.orm.SucResp;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class MsgListFargment extends BaseBackFragment {
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private Gson gson = new Gson();
    /**
     * The adapter is built with this list; a refresh then reassigns the field to the server's list
     * and passes it to the adapter through setData.
     */
    List<MsgResp> sourceList = new ArrayList<>();
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;
    /**
     * Index of the last page shown. It is 0 after a refresh and goes up by one for each load-more
     * page that is applied. For example, after two successful pull-ups it is 2, so the next
     * pull-up asks for page 3.
     */
    private int pageIdx = 0;
    private boolean isList = false;
    LinearLayoutManager layoutManager;


    public static MsgListFargment newInstance(Bundle args) {
        MsgListFargment fragment = new MsgListFargment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_msg, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        return attachToSwipeBack(view);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        // The first load goes through downCallBack so its result replaces the list rather than
        // being appended to it.
        requestData(pageIdx, downCallBack);
    }

    private void requestData(int pageIndex, Callback callback) {
        // Every list request carries the same three form fields, and only the page index changes.
        Map<String, String> param = getQuestParam(pageIndex);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.MSG_LIST, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getQuestParam(int pageIndex) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        // The page index is sent as a decimal string, for example "0" for the first page.
        map.put("page_idx", pageIndex + "");
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        return map;
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.msg_list, null);
        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);
        // The adapter also receives this fragment, together with the activity and the shared
        // source list.
        adapter = new MessageAdapter(sourceList, _mActivity, this);
        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 设置刷新view
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        // With auto load-more off, the next page is only requested when the user pulls up, and
        // with release-to-load it fires when the pull is released.
        xRefreshView.setAutoLoadMore(false);
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(_mActivity));
        xRefreshView.enableReleaseToLoadMore(true);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setOnRecyclerViewScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The index is reset before the request, so a later load-more counts from page 0
                // even if this refresh fails.
                pageIdx = 0;
                requestData(pageIdx, downCallBack);
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                // The index is not changed here. parseData increments it only after a page is
                // applied, so a failed or rejected response leaves it unchanged and the next
                // pull-up asks for the same page again.
                requestData(pageIdx + 1, upCallBack);
            }
        });


    }

    private Callback downCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner is stopped on failure too; otherwise it would keep running after
                    // a network error.
                    xRefreshView.stopRefresh();
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopRefresh();
                }
            });
            // The body is closed after parseData has read its stream, including when parseData
            // returns early on a bad status.
            parseData(response, MODE.DOWN);
            response.body().close();

        }
    };

    private Callback upCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passing true to stopLoadMore on failure as well as on success stops the
                    // footer the same way in both cases.
                    xRefreshView.stopLoadMore(true);
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopLoadMore(true);
                }
            });
            parseData(response, MODE.UP);
            response.body().close();
        }
    };

    /**
     * The data passes three gates: HTTP success, an HTTP code of 200, and an envelope statusCode
     * of 200. If any gate fails, or the JSON cannot be parsed, the data is dropped and only a
     * stack trace is printed.
     */
    private void parseData(Response response, MODE mode) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO<List<MsgResp>> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<List<MsgResp>>>() {
            }.getType());
            if (resp.getStatusCode() == 200) {

                if (mode == MODE.DOWN) {
                    // The field is reassigned off the UI thread, and the adapter only receives the
                    // new list inside the posted runnable.
                    sourceList = resp.getData();
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(sourceList);
                        }
                    });

                } else if (mode == MODE.UP) {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The increment runs on the UI thread, the same thread as the reset in
                            // onRefresh, so the two writes stay in order.
                            pageIdx++;
                            adapter.setMoreData(resp.getData());
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a comment-submit reply. Success requires an envelope status of 200 plus a data object
     * whose suc field equals the string "true". Any other data shows a failure toast, and a
     * non-200 envelope shows nothing.
     */
    private void parseCommentData(Response response) {

        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            final BaseResponseVO<SucResp> vo = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SucResp>>() {
            }.getType());
            if (vo.getStatusCode() == 200) {
                if (vo.getData() != null && vo.getData().getSuc() != null && vo.getData().getSuc().equals("true")) {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(_mActivity, "评论成功", Toast.LENGTH_SHORT);
                            // After a successful comment the keyboard is hidden and the list
                            // reloads from page 0, so the new comment shows up.
                            hideSoftInput();
                            pageIdx = 0;
                            requestData(pageIdx, downCallBack);
                        }
                    });

                } else {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(_mActivity, "评论失败", Toast.LENGTH_SHORT);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Callback commentBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseCommentData(response);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

}
