/*
 * Shows a paged, pull-to-refresh list of articles and opens an article's detail view when an item
 * is tapped. On start it loads page 0 from the server when the network is available; otherwise it
 * shows the page-0 list saved in a local cache. Page-0 loads go through downCallBack, which
 * replaces the list and rewrites the cache. Pull-up loads go through upCallBack, which appends and
 * advances pageIdx on success. Callbacks post view changes with runOnUiThread, and a static main
 * with testBack fetches page 0 and prints it.
 */
package www.zhihuatemple.com.ui.fragment.first;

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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.adapter.ArticleAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.ArticleDetailResp;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.utils.CacheUtils;
import www.zhihuatemple.com.utils.NetCheckUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;

/**
 * A simple {@link BaseBackFragment} subclass.
 * Use the {@link ArticleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticleFragment extends BaseBackFragment {


    private Gson gson = new Gson();
    private ArticleAdapter adapter;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private XRefreshView xRefreshView;
    /**
     * Last page shown: 0 after the first load or a refresh, plus one for each page appended with
     * status 200.
     */
    private int pageIdx = 0;
    /**
     * Starts empty and is the list the adapter is built with; a page-0 load that parses with
     * status 200 replaces it.
     */
    private List<ArticleDetailResp> sourceList = new ArrayList<>();
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;

    private boolean isList = false;

    /**
     * Used only by main. It reads the whole body as text, prints it, then parses it and prints
     * each article. Parse errors are caught and printed, but a network failure is ignored.
     */
    private static Callback testBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {

            // string() consumes the body, so parsing works from this copy rather than from the
            // stream.
            String body = response.body().string();
            System.out.print(body);
            Type type = new TypeToken<BaseResponseVO<List<ArticleDetailResp>>>() {
            }.getType();
            try {
                Gson gson = new Gson();
                BaseResponseVO<List<ArticleDetailResp>> responseVO = gson.fromJson(body, type);
                System.out.print(responseVO);
                List<ArticleDetailResp> data = responseVO.getData();
                for (ArticleDetailResp article :
                        data) {
                    System.out.print("this is id ###" + article);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Page-0 callback: stops the refresh spinner on failure or response, then parses and replaces
     * the list.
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
            // Closes the body after parseData, including when parseData returned early without
            // reading it.
            response.body().close();
        }
    };

    /**
     * Pull-up callback: a failure only stops the footer, so pageIdx stays and the next pull-up
     * repeats the same page.
     */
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
     * Requires HTTP 200 and a JSON status code of 200; otherwise, or on any exception, nothing
     * changes. DOWN replaces the list and overwrites the cache, while UP appends and increments
     * pageIdx on the UI thread.
     */
    private void parseData(Response response, MODE mode) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            Type type = new TypeToken<BaseResponseVO<List<ArticleDetailResp>>>() {
            }.getType();
            final BaseResponseVO<List<ArticleDetailResp>> resp = gson.fromJson(response.body().charStream(), type);

            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {

                    // Assigned on the callback thread; the adapter gets it only inside the posted
                    // runnable.
                    sourceList = resp.getData();

                    // cache the first page for offline display
                    CacheUtils.setParam(_mActivity, "FIRST_ARTICLE_CACHE", gson.toJson(resp.getData()));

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
                            // Incremented together with the append, so a failed or rejected page
                            // does not move the index.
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

    public ArticleFragment() {
        // Required empty public constructor
    }


    public static ArticleFragment newInstance(Bundle args) {
        ArticleFragment fra = new ArticleFragment();
        fra.setArguments(args);
        return fra;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_article, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first because both the request callbacks and the cache path below use the
        // adapter it creates.
        initView(getView());

        if (NetCheckUtils.isNetworkAvailable(_mActivity)) {
            requestData(pageIdx, downCallBack);
        } else {
            // The cache holds the JSON of the last page-0 list. With no usable cache the parse may
            // give null, and the adapter keeps its empty list.
            String cacheResult = CacheUtils.getParam(_mActivity, "FIRST_ARTICLE_CACHE", "");
            List<ArticleDetailResp> cachedList = gson.fromJson(cacheResult, new TypeToken<List<ArticleDetailResp>>() {
            }.getType());

            if (cachedList != null)
                adapter.setData(cachedList);
        }

    }


    /**
     * Posts to the article-list endpoint; the callback chooses replace or append. An exception
     * from the post is only printed.
     */
    private void requestData(int pageidx, Callback callback) {
        Map<String, String> map = getQuestParam(pageidx);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.ARTICLE_LIST, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends page_idx as a decimal string. Unlike the comment list, it reads the session id
     * straight from the SESSION_ID preference, with an empty default.
     */
    private Map<String, String> getQuestParam(int pageidx) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("platform", "android");
        paramMap.put("page_idx", pageidx + "");
        paramMap.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return paramMap;
    }

    private void initView(View rootView) {


        xRefreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);

        adapter = new ArticleAdapter(sourceList, _mActivity);
        // Tapping an item passes that item's article_id to a new ArticleDetailFragment. The detail
        // fragment is started through the grandparent fragment, which must be a MainFragment or
        // the cast throws.
        adapter.setItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                ArticleDetailResp resp = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putInt("article_id", resp.getArticle_id());
                ((MainFragment) ArticleFragment.this.getParentFragment().getParentFragment()).startBrotherFragment(ArticleDetailFragment.newInstance(bundle));
            }
        });

        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);


        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        // More items load only when the user releases a pull-up, not automatically at the end of
        // the list.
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

        // Pull-down restarts at page 0 and rewrites the cache. Pull-up requests pageIdx + 1: after
        // one successful pull-up pageIdx is 1, so the next asks for page 2.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                pageIdx = 0;
                requestData(pageIdx, downCallBack);

            }

            @Override
            public void onLoadMore(boolean isSilence) {

                requestData(pageIdx + 1, upCallBack);


            }
        });

    }

    /**
     * Standalone entry point that posts a page-0 request without a session id and leaves the
     * result to testBack, which prints it.
     */
    public static void main(String[] args) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", "android");
        map.put("page_idx", "" + 0);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.ARTICLE_LIST, map, testBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
