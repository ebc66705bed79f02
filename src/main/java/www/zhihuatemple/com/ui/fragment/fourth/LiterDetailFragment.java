/*
 * A back-navigable three-column grid of literature entries for the type_id passed in the
 * arguments, with pull-to-refresh and paged loading. Unlike the type list, it has no cache or
 * network check: page 0 is always requested once the view is ready. Refreshes go through
 * downCallBack, which replaces the list; load-more goes through upCallBack, which appends and
 * advances page_idx on success. Each callback stops its indicator on the UI thread, parses, and
 * then closes the response body.
 */
package www.zhihuatemple.com.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import www.zhihuatemple.com.adapter.LiteratureDetailAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.LiteratureListResp;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;

public class LiterDetailFragment extends BaseBackFragment {

    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LiteratureDetailAdapter adapter;
    private ArrayList<LiteratureListResp> sourceList = new ArrayList<>();
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;
    private int page_idx = 0;
    /**
     * Boxed so that it stays null when the arguments have no "type_id"; string concatenation in
     * getQuestParam then sends the text "null".
     */
    private Integer type_id;
    private Gson gson = new Gson();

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
            // The body is closed after parseData has finished reading its character stream. The
            // close also runs when parseData returns early without reading.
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
     * Applies a page only when the HTTP code is exactly 200 and the body's statusCode is 200. Any
     * parse exception is printed and ignored, leaving the grid unchanged.
     */
    private void parseData(Response response, MODE mode) {
        if (!response.isSuccessful())
            return;

        if (response.code() != 200)
            return;

        try {
            final BaseResponseVO<ArrayList<LiteratureListResp>> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<ArrayList<LiteratureListResp>>>() {
            }.getType());

            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {
                    // Refresh replaces the list outright; unlike the type list, nothing is cached.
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
                            // Incremented on the UI thread along with the append, so only a page
                            // that was actually applied moves the paging forward.
                            page_idx++;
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
     * The bundle is expected to carry an int under "type_id", which scopes every request.
     */
    public static LiterDetailFragment newInstance(Bundle bundle) {
        LiterDetailFragment fragment = new LiterDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fourth_liter_list, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        // The swipe-back wrapper lets a swipe gesture close this screen.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());

        // The arguments are read after the views exist but before the first request, so page 0
        // already carries type_id.
        Bundle args = getArguments();
        if (args != null && args.containsKey("type_id")) {
            type_id = args.getInt("type_id");
        }
        // Runs whatever the network state; if the request fails, onFailure stops the indicator and
        // the grid stays empty.
        requestData(page_idx, downCallBack);
    }

    private void requestData(int page_idx, Callback callback) {
        Map<String, String> param = getQuestParam(page_idx);
        try {
            // Posts to the entry-list endpoint; an exception from the post call itself is printed
            // and dropped.
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.LITER_LIST, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getQuestParam(int page_idx) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("page_idx", "" + page_idx);
        // Every page request is scoped to the same type_id.
        map.put("type_id", "" + type_id);
        map.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return map;
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.liter_detail, null);
        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        xRefreshView.setPullLoadEnable(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);
        adapter = new LiteratureDetailAdapter(sourceList, _mActivity, this);
        // Three items per row: 10 entries, for example, fill 4 rows, the last holding one.
        layoutManager = new GridLayoutManager(_mActivity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(_mActivity));

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh resets paging to the first page, whose response replaces the grid.
                page_idx = 0;
                requestData(page_idx, downCallBack);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Asks for the page after the last one applied; page_idx changes only when that
                // page arrives and is appended.
                requestData(page_idx + 1, upCallBack);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


    }
}
