/*
 * Shows the user's collected exhibits in a paged RecyclerView inside an XRefreshView and posts the
 * page index and session id to the exhibit-collect endpoint. Pull-down (page 0, downCallBack)
 * replaces the list, and pull-up (pageIdx + 1, upCallBack) appends a page and then raises pageIdx.
 * parseData reacts to the body's statusCode: 200 updates the adapter, 1001 clears the stored
 * personal data and returns to MainFragment, and any other value shows the server's message in a
 * toast. Tapping a row opens a detail fragment chosen by the item's jump_type, passing its id and
 * name in a Bundle.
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
import android.widget.ImageView;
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
import www.zhihuatemple.com.adapter.HallGoodsCollectAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallGoodsResp;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.second.HallChildDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsDetailFragment;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class CollectHallGoodsFragment extends BaseBackFragment {

    private HallGoodsCollectAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private XRefreshView xRefreshView;
    /**
     * Starts empty and is given to the adapter; a successful pull-down replaces it with the
     * server's list.
     */
    private List<HallGoodsResp> sourceList = new ArrayList<HallGoodsResp>();

    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;

    /**
     * pageIdx is a boxed Integer, so pageIdx++ unboxes and reboxes it, and pageIdx + 1 is an int
     * that is boxed again for requestData.
     */
    private Integer pageIdx = 0;
    /**
     * hall_id and hall_title are set from the arguments only when both keys are present; otherwise
     * they stay null.
     */
    private Integer hall_id;
    private String hall_title;

    private Gson gson = new Gson();

    //下拉刷新 Callback
    private Callback downCallBack = new Callback() {
        @Override
        public void onResponse(Response response) throws IOException {
            // The callback runs on an OkHttp worker thread, so the animation is stopped on the UI
            // thread before parsing.
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopRefresh();
                }
            });
            parseData(response, MODE.DOWN);

        }

        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopRefresh();
                }
            });
        }
    };

    //上拉加载 Callback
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
            // A failed pull-up only stops the footer; pageIdx is kept, so the next pull-up asks
            // for the same page.
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopLoadMore(true);
                }
            });
        }
    };

    //解析数据
    private void parseData(Response response, MODE mode) {

        if (!response.isSuccessful()) {
            return;
        }

        // Any code other than exactly 200 is ignored, including other 2xx codes.
        if (response.code() != 200) {
            return;
        }
        try {
            // The TypeToken keeps the generic type, so Gson builds HallGoodsResp items.
            final BaseResponseVO<List<HallGoodsResp>> resp
                    = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<List<HallGoodsResp>>>() {
            }.getType());

            // The body's statusCode decides the branch: 200 loads data, 1001 ends the session, and
            // any other value shows a toast.
            if (resp.getStatusCode() == 200) {

                if (mode == MODE.DOWN) {
                    // The field is replaced here on the callback thread, and the adapter receives
                    // it on the UI thread.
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
                            // Raising the index on the UI thread keeps it in step with onLoadMore.
                            // Example: with pageIdx 2, a pull-up requests 3, and success sets
                            // pageIdx to 3.
                            pageIdx++;
                            adapter.setMoreData(resp.getData());
                        }

                    });
                }

            } else if (resp.getStatusCode() == 1001) {

                // Status 1001 clears the locally stored personal data before leaving this screen.
                PersonalInfoUtils.cleanData(_mActivity);

                // popTo with false pops the back stack down to MainFragment and keeps MainFragment
                // itself.
                popTo(MainFragment.class, false);


            } else {

                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast text is the server's statusMsg, shown on the UI thread.
                        ToastUtils.show(_mActivity, resp.getStatusMsg(), Toast.LENGTH_SHORT);
                    }
                });
            }

        } catch (Exception e) {
            // Decoding errors are only printed; an empty body gives a null resp, whose exception
            // also ends up here.
            e.printStackTrace();
        }
    }


    public static CollectHallGoodsFragment newInstance(Bundle bundle) {


        CollectHallGoodsFragment fragment = new CollectHallGoodsFragment();

        // The caller's Bundle becomes the arguments as passed; it may be null, which
        // onActivityCreated checks for.
        fragment.setArguments(bundle);


        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_hall_goods, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Bundle bundle = getArguments();

        if (bundle != null) {
            // Both keys are required; a Bundle holding only one of them leaves both fields unset.
            if (bundle.containsKey("hall_id") && bundle.containsKey("hall_title")) {
                hall_id = bundle.getInt("hall_id");
                hall_title = bundle.getString("hall_title");
            }
        }

        initView(getView());



        // The first load uses downCallBack with page 0, so it behaves like a pull-down.
        requestData(pageIdx, downCallBack);

    }

    /**
     * 获取展品收藏数据
     */
    private void requestData(Integer pageIndex, Callback callback) {
        Map<String, String> questParam = getQuestParam(pageIndex);
        try {
            // This is an asynchronous post; if it cannot be started, the exception is printed and
            // no callback runs.
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_GOODS_COLLECT_LIST, questParam, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getQuestParam(Integer pageIndex) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        // The page index is sent as a string, for example "0" on refresh.
        map.put("page_idx", "" + pageIndex);
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));

        return map;
    }


    private void initView(View view) {
        //设置标题
        initNonHomeToolBar(view, false, true, "展品收藏", null);

        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        // Pull-up loading is enabled here; without it onLoadMore would never fire.
        xRefreshView.setPullLoadEnable(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);

        recyclerView.setHasFixedSize(true);

        adapter = new HallGoodsCollectAdapter(sourceList, _mActivity, this);


        layoutManager = new LinearLayoutManager(_mActivity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The row's data comes from the adapter, so the position refers to the list it
                // currently holds.
                HallGoodsResp item = adapter.getItem(position);
                // A "child" item opens HallChildDetailFragment, passing the item id under the key
                // hall_id.
                if (item.getJump_type() != null && item.getJump_type().equals("child")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("hall_id",item.getId());
                    bundle.putString("hall_title",item.getName());
                    start(HallChildDetailFragment.newInstance(bundle));
                    return;
                }

                // A "normal" item opens HallGoodsDetailFragment, passing the item id under the key
                // hall_goods_id.
                if (item.getJump_type() != null && item.getJump_type().equals("normal")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("hall_goods_id",item.getId());
                    bundle.putString("hall_title",item.getName());
                    start(HallGoodsDetailFragment.newInstance(bundle));
                    return;
                }
                if (item.getJump_type() != null && item.getJump_type().equals("ar")) {

                }
                if (item.getJump_type() != null && item.getJump_type().equals("music")) {

                }

                //其他类型默认打开展品详情
                Bundle bundle = new Bundle();
                // This default is reached by "ar", "music", a null jump_type or any other value,
                // and it opens the same target with the same keys as the "normal" case.
                bundle.putInt("hall_goods_id", item.getId());
                bundle.putString("hall_title",item.getName());
                start(HallGoodsDetailFragment.newInstance(bundle));
            }
        });

        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);

        // The footer is given to the adapter so the load-more row is drawn as part of the list.
        XRefreshViewFooter xRefreshViewFooter = new XRefreshViewFooter(_mActivity);
        //自定义加载更多
        adapter.setCustomLoadMoreView(xRefreshViewFooter);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                //处理刷新数据
                pageIdx = 0;
                requestData(pageIdx, downCallBack);
            }


            // Load-more requests the next page without changing pageIdx; only a successful
            // upCallBack moves it forward.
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





    /**
     * Builds a plain ImageView and asks GlideUtils to load the ImageResp's detail_url into it.
     */
    private View createView(ImageResp adv) {
        ImageView imageView = new ImageView(_mActivity);
        GlideUtils.getInstance().loadNormalPic(_mActivity, adv.getDetail_url(), imageView);
        return imageView;
    }
}
