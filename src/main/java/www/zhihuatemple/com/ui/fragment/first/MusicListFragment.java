/*
 * Shows a two-column grid of music entries that refreshes on pull-down, and opens a player
 * fragment with the whole list and the tapped index. The first page is requested when the activity
 * is created and again on each refresh. Each reply arrives on an OkHttp callback thread, stops the
 * refresh or load-more indicator, and is parsed into a MusicResp list. That list replaces (DOWN)
 * or extends (UP) the adapter's data on the UI thread. sourceList holds the list from the last
 * refresh and is what a tap passes on.
 */
package www.zhihuatemple.com.ui.fragment.first;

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
import java.util.Map;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.adapter.MusicListAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.MusicResp;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;

public class MusicListFragment extends BaseBackFragment {
    private RecyclerView recyclerView;
    private MusicListAdapter adapter;
    private GridLayoutManager layoutManager;
    private XRefreshView xRefreshView;
    /**
     * Starts empty and is handed to the adapter; a DOWN reply replaces this reference, and the
     * adapter then gets the new list through setData.
     */
    private ArrayList<MusicResp> sourceList = new ArrayList<>();
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;
    /**
     * Reset to 0 on every refresh and sent as the page_idx request field.
     */
    private int page_idx = 0;
    private Gson gson = new Gson();
    /**
     * Both outcomes stop the pull-down indicator first, so a failed or rejected request does not
     * leave it showing.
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
     * Callback for appended pages; a reply stops the load-more footer and is parsed in UP mode,
     * while a failure changes nothing.
     */
    private Callback upCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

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
     * Uses the same gates as a detail reply: an unsuccessful or non-200 HTTP reply, or a body
     * statusCode other than 200, leaves the list unchanged, and parse errors are only printed.
     */
    private void parseData(Response response, MODE mode) {

        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            TypeToken<BaseResponseVO<ArrayList<MusicResp>>> type = new TypeToken<BaseResponseVO<ArrayList<MusicResp>>>() {
            };
            final BaseResponseVO<ArrayList<MusicResp>> resp = gson.fromJson(response.body().charStream(), type.getType());
            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {
                    // Assigned on the callback thread before the UI update is posted, so a tap
                    // after the refresh passes the new list.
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
                            // UP mode hands the new items to the adapter's setMoreData instead of
                            // replacing the list.
                            adapter.setMoreData(resp.getData());
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static MusicListFragment newInstance() {
        Bundle args = new Bundle();
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fourth, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        return attachToSwipeBack(rootView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        // The first load always asks for page 0 through the DOWN path.
        requestData(page_idx, downCallBack);
    }

    private void requestData(int pageIdx, Callback back) {
        Map<String, String> map = getQuestParam(pageIdx);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.MUSIC_LIST, map, back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getQuestParam(int pageIdx) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        // The page index is sent as a decimal string, e.g. "0".
        map.put("page_idx", pageIdx + "");
        map.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return map;
    }

    private void initView(View rootView) {
        initNonHomeToolBar(rootView, false, true, R.string.music_list, null);
        xRefreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview);
        // Pull-up loading is turned off, so data is requested only on creation and by a pull-down
        // refresh.
        xRefreshView.setPullLoadEnable(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicListAdapter(sourceList, _mActivity, this);
        // The grid has two columns.
        layoutManager = new GridLayoutManager(_mActivity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(_mActivity));

        adapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // Passes the whole list with the tapped position so the next screen can move
                // between entries; putParcelableArrayList requires MusicResp to be Parcelable.
                bundle.putParcelableArrayList("music", sourceList);
                bundle.putInt("curIndex", position);
                start(MusicListenerFargment.newInstance(bundle));
            }
        });
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh always restarts from page 0, and its reply replaces the list in DOWN
                // mode.
                page_idx = 0;
                requestData(page_idx, downCallBack);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
