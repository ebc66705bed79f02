/*
 * Lists the items of one exhibition hall page by page, with pull-to-refresh and load-more, and
 * opens a child hall or a goods detail when an item is tapped. onActivityCreated reads hall_id and
 * hall_title from the arguments, builds the list and requests page 0 through downCallBack. Each
 * callback stops its animation on the UI thread, then parseData decodes the response on the
 * callback's thread and posts the result to the adapter. A refresh replaces the list and a
 * load-more appends to it. pageIdx is shared state: a refresh resets it to 0, and a load-more
 * advances it only once a page has been applied.
 */
package www.zhihuatemple.com.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import www.zhihuatemple.com.adapter.HallChildListDetailAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallGoodsResp;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;

public class HallChildDetailFragment extends BaseBackFragment {
    /**
     * Both stay null unless the arguments carry both "hall_id" and "hall_title". A null hall_id is
     * sent as the text "null" by getQuestParam.
     */
    private Integer hall_id;
    private String hall_title;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private XRefreshView xRefreshView;
    private HallChildListDetailAdapter adapter;
    private List<HallGoodsResp> sourceList = new ArrayList<>();
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;
    /**
     * Number of the last page applied since the most recent refresh; page 0 is the first page.
     */
    private Integer pageIdx = 0;
    private Gson gson = new Gson();
    /**
     * Handles the first load and every pull-to-refresh, whose result replaces the whole list.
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
            // The body is read inside parseData and closed here afterwards, including when
            // parseData returns early for a non-success code.
            parseData(response, MODE.DOWN);
            response.body().close();
        }
    };

    /**
     * 加载更多
     */
    private Callback upCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The true flag is passed even on a network failure, so the footer ends the
                    // same way as after a successful load and no error is shown.
                    xRefreshView.stopLoadMore(true);
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopLoadMore(true);//只要一运行就可以停止这个刷新，true表示就是在正常加载完毕的动画
                }
            });
            parseData(response, MODE.UP);
            response.body().close();
        }
    };

    /**
     * 展馆说明文字列表
     *
     * @param response
     * @param mode
     */
    private void parseData(Response response, MODE mode) {
        // Any non-2xx response is dropped; the check below also requires exactly 200, so for
        // example a 204 is ignored as well.
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() == 200) {
            try {
                // Malformed JSON, a null body or a null resp throws here. The throw lands in the
                // catch below, so the list stays as it was.
                final BaseResponseVO<List<HallGoodsResp>> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<List<HallGoodsResp>>>() {
                }.getType());
                // This is the status code inside the JSON body, separate from the HTTP code. A
                // value of 1001 clears the stored personal data; any other value changes nothing.
                if (resp.getStatusCode() == 200) {
                    if (mode == MODE.DOWN) {//下拉刷新
                        // The new list is assigned on the callback thread and then handed to the
                        // adapter on the UI thread. It replaces the list the adapter was first
                        // built with.
                        sourceList = resp.getData();
                        _mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(sourceList);
                            }
                        });
                    } else if (mode == MODE.UP) {//上拉加载更多
                        _mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Incremented on the UI thread, the same thread that reads pageIdx
                                // in onLoadMore. After a refresh (0), a successful load-more of
                                // page 1 makes it 1, so the next load-more asks for page 2.
                                pageIdx++;
                                adapter.setMoreData(resp.getData());
                            }
                        });
                    }
                } else if (resp.getStatusCode() == 1001) {
                    PersonalInfoUtils.cleanData(_mActivity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Expects an int "hall_id" and a String "hall_title" in the bundle; onActivityCreated ignores
     * both unless both are present.
     */
    public static HallChildDetailFragment newInstance(Bundle bundle) {
        HallChildDetailFragment fragment = new HallChildDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_hall_detai_childl, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        return attachToSwipeBack(view);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("hall_id") && args.containsKey("hall_title")) {
            this.hall_id = args.getInt("hall_id");
            this.hall_title = args.getString("hall_title");
        }
        View view = getView();
        initView(view);
        // The first load goes through downCallBack with pageIdx 0, so it fills the list exactly as
        // a pull-to-refresh would.
        requestData(pageIdx, downCallBack);
    }

    private void requestData(Integer idx, Callback callback) {
        Map<String, String> param = getQuestParam(idx);
        try {
            // An exception thrown while sending is only logged.
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_CHILD_LIST, param, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 组装请求参数
     *
     * @param idx
     * @return
     */
    private Map<String, String> getQuestParam(Integer idx) {
        Map<String, String> param = new HashMap<>();
        param.put("platform", "android");
        param.put("hall_id", hall_id + "");
        param.put("page_idx", idx + "");
        // Uses the session id stored in shared preferences, or an empty string when none is
        // stored.
        param.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity,"SESSION_ID",""));
        return param;
    }
    private void initView(View view) {
        // Uses the hall_title read from the arguments, which may be null if it was missing.
        initNonHomeToolBar(view, false, true, hall_title, null);
        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        xRefreshView.setPullLoadEnable(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);
        adapter = new HallChildListDetailAdapter(sourceList, _mActivity,this);
        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HallGoodsResp item = adapter.getItem(position);
                // Only "child" and "normal" start a fragment; a null or any other jump type does
                // nothing. "child" opens a new instance of this fragment with the item's id as
                // hall_id, so halls can nest on the back stack to any depth.
                if (item.getJump_type() != null && item.getJump_type().equals("child")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("hall_id",item.getId());
                    bundle.putString("hall_title",item.getName());
                    start(HallChildDetailFragment.newInstance(bundle));//子展馆，复用本Fragment
                }
                if (item.getJump_type() != null && item.getJump_type().equals("normal")) {
                    Bundle bundle = new Bundle();
                    // The goods detail screen is keyed by "hall_goods_id", not "hall_id".
                    bundle.putInt("hall_goods_id",item.getId());
                    bundle.putString("hall_title",item.getName());
                    start(HallGoodsDetailFragment.newInstance(bundle));
                }
                if (item.getJump_type() != null && item.getJump_type().equals("ar")) {
                }
                if (item.getJump_type() != null && item.getJump_type().equals("music")) {
                }
            }
        });
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(_mActivity));
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh drops all loaded pages, so the counter goes back to 0 and the next
                // load-more asks for page 1.
                pageIdx = 0;
                requestData(pageIdx, downCallBack);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // The index is advanced when the page arrives, so pageIdx counts pages loaded since
                // the last refresh and a failed load-more asks for the same page again.
                requestData(pageIdx + 1, upCallBack);
            }
        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds a bare ImageView with no layout params and loads the image's detail_url into it
     * through Glide. resp must be non-null.
     */
    private View createView(final ImageResp resp) {
        ImageView imageView = new ImageView(_mActivity);
        GlideUtils.getInstance().loadNormalPic(_mActivity,resp.getDetail_url(),imageView);
        return imageView;
    }
}
