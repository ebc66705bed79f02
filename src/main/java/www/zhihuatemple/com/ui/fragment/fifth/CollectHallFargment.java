/*
 * Shows the user's collected halls in a paged RecyclerView inside an XRefreshView, posting the
 * page index and session id to the hall-collect endpoint through OkHttpUtils. A pull-down resets
 * pageIdx to 0 and uses downCallBack, which replaces the whole list. A pull-up asks for pageIdx +
 * 1 through upCallBack, which appends the page and then advances pageIdx. Both callbacks stop the
 * refresh view's animation on the UI thread and pass the body to parseData, which decodes it with
 * Gson and touches the adapter only from the UI thread. initView must run before the first
 * request, because the callbacks use xRefreshView and adapter.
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
import www.zhihuatemple.com.adapter.HallCollectAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;

public class CollectHallFargment extends BaseBackFragment {

    private Gson gson = new Gson();

    /**
     * Holds the list delivered by the latest pull-down; it is given to the adapter at construction
     * and later replaced by the server's list rather than filled in place.
     */
    List<HallResp> sourceList = new ArrayList<HallResp>();

    private HallCollectAdapter adapter;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private XRefreshView xRefreshView;
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;
    /**
     * Index of the last page merged into the list. It is reset to 0 on refresh and raised only
     * after a load-more page comes back with status 200, so a failed pull-up asks for the same
     * page again.
     */
    private int pageIdx = 0;

    private boolean isList = false;

    //下拉刷新 异步数据
    private Callback downCallBack = new Callback() {
        // OkHttp calls back on a worker thread, so every view call below is posted through
        // runOnUiThread.
        @Override
        public void onResponse(Response response) throws IOException {
            // The refresh animation is stopped before parsing, so it ends whatever parseData makes
            // of the body, including its early returns.
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopRefresh();
                }
            });
            // Decoding runs on the callback thread; parseData posts only the adapter update to the
            // UI.
            parseData(response, MODE.DOWN);
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // On a network failure the animation stops and the list and pageIdx are left as they
            // were.
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopRefresh();
                }
            });
        }
    };


    //上拉加载 异步数据
    private Callback upCallBack = new Callback() {
        @Override
        public void onResponse(Response response) throws IOException {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopLoadMore(true);
                }
            });
            parseData(response, MODE.UP);

        }

        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopLoadMore(true);
                }
            });
        }
    };

    /**
     * 解析json数据 并记载到UI上面
     *
     * @param response
     * @param mode DOWN:下拉刷新 UP:上拉加载
     */
    private void parseData(Response response, MODE mode) {
        // Unsuccessful responses are dropped; the caller has already stopped the animation.
        if (!response.isSuccessful()) {
            return;
        }

        // The exact 200 check also drops other 2xx codes such as 204.
        if (response.code() != 200) {
            return;
        }
        try {

            // The TypeToken keeps the generic type, so the items come out as HallResp objects
            // rather than maps.
            final BaseResponseVO<List<HallResp>> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<List<HallResp>>>() {
            }.getType());

            // The body's own statusCode is checked apart from the HTTP code; any value other than
            // 200 leaves the UI unchanged.
            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {
                    // The field is replaced on the callback thread, and the adapter gets the new
                    // list on the UI thread.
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
                            // The increment runs on the UI thread, where onLoadMore also reads
                            // pageIdx. Example: after a refresh pageIdx is 0, a pull-up requests
                            // page 1, and success sets pageIdx to 1, so the next pull-up requests
                            // page 2.
                            pageIdx++;
                            adapter.setMoreData(resp.getData());
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Malformed JSON lands here, and so does an empty body, which makes Gson return null
            // so that resp.getStatusCode throws. The error is printed and the list is kept.
            e.printStackTrace();
        }
    }


    /**
     * The argument Bundle stays empty; the fragment reads no arguments.
     */
    public static CollectHallFargment newInstance() {
        Bundle args = new Bundle();
        CollectHallFargment fargment = new CollectHallFargment();
        fargment.setArguments(args);
        return fargment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        // The view handed back is the one returned by attachToSwipeBack, not the bare inflated
        // layout.
        return attachToSwipeBack(view);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is set here because onCreateView has already returned.
        initView(getView());

        // The first load goes through downCallBack, so it fills the list the same way a pull-down
        // does.
        requestData(pageIdx, downCallBack);

    }

    /**
     * 获取展厅收藏数据
     */
    private void requestData(int pageIndex, Callback callback) {
        Map<String, String> questParam = getQuestParam(pageIndex);
        try {
            // The post is asynchronous, and its result arrives on the given callback.
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_COLLECT_LIST, questParam, callback);
        } catch (Exception e) {
            // If the request cannot be started, the exception is only printed and no callback
            // runs.
            e.printStackTrace();
        }
    }


    private Map<String, String> getQuestParam(int pageIndex) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        // The page is sent as a decimal string, for example "1".
        map.put("page_idx", "" + pageIndex);
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        return map;
    }

    private void initView(View view) {
        //设置标题
        initNonHomeToolBar(view, false, true, R.string.hall_collect, null);
        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);
        adapter = new HallCollectAdapter(sourceList, _mActivity, this);
        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        // Pull-up loading is enabled but auto load is off. Together with release-to-load, the next
        // page is requested only after the user pulls up and lets go.
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setAutoLoadMore(false);


        XRefreshViewFooter xRefreshViewFooter = new XRefreshViewFooter(_mActivity);
        //自定义加载更多
        adapter.setCustomLoadMoreView(xRefreshViewFooter);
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
                //处理刷新数据
                pageIdx = 0;
                requestData(pageIdx, downCallBack);
            }


            // Load-more asks for pageIdx + 1 without changing pageIdx; the index moves only once
            // upCallBack has merged that page.
            @Override
            public void onLoadMore(boolean isSilence) {
                //处理加载数据
                requestData(pageIdx + 1, upCallBack);

            }


        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
