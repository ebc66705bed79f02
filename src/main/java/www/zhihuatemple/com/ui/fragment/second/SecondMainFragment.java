/*
 * Shows the hall list tab with pull-down refresh and load-more paging. At start it requests page 0
 * when a network is available. Otherwise it fills the list from a JSON copy of the last refreshed
 * first page, kept under "SECOND_MAIN_CACHE". Refresh replaces the list through downCallBack and
 * saves it to that cache, while load-more raises page_idx and appends through upCallBack. OkHttp
 * callbacks run off the main thread, so parsing stays there and adapter changes are posted with
 * runOnUiThread.
 */
package www.zhihuatemple.com.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import www.zhihuatemple.com.adapter.HallAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseMainFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.utils.CacheUtils;
import www.zhihuatemple.com.utils.NetCheckUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;

/**
 * 展厅（第二个tab）：展厅列表，下拉刷新、上拉加载
 */
public class SecondMainFragment extends BaseMainFragment {

    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HallAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initView; a refresh or the offline cache
     * replaces the reference.
     */
    private List<HallResp> sourceList = new ArrayList<>();
    /**
     * Page index sent to the server, with 0 as the first page.
     */
    private int page_idx = 0;
    private Gson gson = new Gson();

    /**
     * First-page replies: the refresh spinner is stopped on failure or on any response, and a
     * response is then parsed in MODE.DOWN.
     */
    private Callback downCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
            parseData(response, MODE.DOWN);
        }
    };

    /**
     * Load-more replies. Example: page_idx 1 becomes 2 on load-more; if that request fails it goes
     * back to 1, so the next load-more asks for page 2 again.
     */
    private Callback upCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //加载失败，下次重新加载这一页
                    if (page_idx > 0) page_idx--;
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
        }
    };

    /**
     * Uses only HTTP 200 with body statusCode 200; any other reply or an unparsable body leaves
     * both list and cache untouched. isSuccessful alone would also pass other 2xx codes such as
     * 204.
     */
    private void parseData(Response response, MODE mode) {
        if (!response.isSuccessful())
            return;

        if (response.code() != 200)
            return;

        try {
            final BaseResponseVO<List<HallResp>> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<List<HallResp>>>() {
            }.getType());

            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {
                    // A missing data field becomes an empty list, and that list is what gets
                    // cached. Only first pages reach the cache, never load-more pages, so the
                    // offline view shows at most one page.
                    sourceList = resp.getData() != null ? resp.getData() : new ArrayList<HallResp>();
                    //缓存数据
                    CacheUtils.setParam(_mActivity, "SECOND_MAIN_CACHE", gson.toJson(sourceList));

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
                            adapter.setMoreData(resp.getData());
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static SecondMainFragment newInstance() {

        Bundle args = new Bundle();

        SecondMainFragment fragment = new SecondMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());

        // The network check decides only at start; a later refresh still goes to the server and
        // does not read the cache.
        if (NetCheckUtils.isNetworkAvailable(_mActivity)) {
            requestData(page_idx, downCallBack);
        } else {
            // Reads back the JSON written in parseData; if it can't be parsed or parses to null,
            // resps stays null and the list stays as initView left it.
            String data = CacheUtils.getParam(_mActivity, "SECOND_MAIN_CACHE", "");
            List<HallResp> resps = null;
            try {
                resps = gson.fromJson(data, new TypeToken<List<HallResp>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resps != null) {
                sourceList = resps;
                // Already on the main thread here, so the adapter is updated directly.
                adapter.setData(sourceList);
            }
        }
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value. An exception
     * while building or sending the request is printed, and no callback runs.
     */
    private void requestData(int page_idx, Callback callback) {
        Map<String, String> param = getQuestParam(page_idx);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_LIST, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page index goes out as a string, so 2 becomes "2"; session_id is read from shared
     * preferences under "SESSION_ID" with an empty default.
     */
    private Map<String, String> getQuestParam(int page_idx) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("page_idx", "" + page_idx);
        map.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return map;
    }

    /**
     * Must run before any request, since both callbacks use the xRefreshView and adapter created
     * here.
     */
    private void initView(View view) {
        initHomeToolBar(view, false, true, R.string.home_second, null);

        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        xRefreshView.setPullLoadEnable(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);
        adapter = new HallAdapter(sourceList, _mActivity, this);

        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //设置上拉刷新是否固定时间显示
        xRefreshView.setPinnedTime(1000);

        xRefreshView.setMoveForHorizontal(true);
        // The load-more footer is attached through the adapter.
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(_mActivity));

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Refresh restarts at page 0 and reuses downCallBack, so it also rewrites the
                // cache.
                page_idx = 0;
                requestData(page_idx, downCallBack);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Raised before sending; upCallBack lowers it again on failure.
                page_idx = page_idx + 1;
                requestData(page_idx, upCallBack);
            }
        });
    }
}
