/*
 * Shows the comments on one article in a pull-to-refresh list and lets the user post a new
 * comment. The article id comes from the fragment arguments and is sent with every list and post
 * request. The first load and each pull-down fetch page 0 through downCallBack, which replaces the
 * list. Each pull-up fetches pageIdx + 1 through upCallBack, which appends, and only a successful
 * append advances pageIdx. Network callbacks arrive off the main thread, so every view change is
 * posted with runOnUiThread, and a successful post resets to page 0 and reloads.
 */
package www.zhihuatemple.com.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import www.zhihuatemple.com.adapter.ArticleCommentAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.orm.ArticleCommentResp;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.SucResp;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

/**
 * The refresh listener, the two paging callbacks and the comment callback all share pageIdx and
 * the adapter. Every change to pageIdx happens on the UI thread.
 */
public class ArticleCommentListFargment extends BaseBackFragment {

    private Gson gson = new Gson();
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ArticleCommentAdapter adapter;
    /**
     * Starts empty and is the list the adapter is built with. A page-0 load replaces this field
     * with the server's list.
     */
    List<ArticleCommentResp> sourceList = new ArrayList<>();
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;
    /**
     * Index of the last page shown. It is 0 after the first load or a refresh and goes up by one
     * only when an appended page parses with status 200. For example, after two successful
     * pull-ups it is 2, so the next pull-up asks for page 3.
     */
    private int pageIdx = 0;
    private XRefreshView xRefreshView;
    private boolean isList = false;
    /**
     * Read from the "article_id" argument. If that argument is absent it stays 0 and is sent as
     * "0".
     */
    private int article_id;
    private TextInputEditText et_content;
    private TextView tv_enter;

    /**
     * Handles page-0 loads. It stops the refresh spinner whether the call failed or returned, then
     * parses the body as a replacement list.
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
            // Runs on the OkHttp callback thread, not the UI thread; parseData posts its own view
            // updates.
            parseData(response, MODE.DOWN);
        }
    };

    /**
     * Handles next-page loads. A failure only stops the footer and leaves pageIdx unchanged, so
     * the next pull-up asks for the same page again.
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
        }
    };


    /**
     * Accepts only an HTTP 200 whose JSON status code is also 200. Any other code, a parse error
     * or a null result is dropped without feedback, because exceptions are caught and printed.
     * DOWN hands the data to setData and UP hands it to setMoreData.
     */
    private void parseData(Response response, MODE mode) {
        if (!response.isSuccessful()) {
            return;
        }
        // isSuccessful alone also admits other 2xx codes such as 204; this check narrows it to
        // exactly 200.
        if (response.code() != 200) {
            return;
        }
        try {
            Type type = new TypeToken<BaseResponseVO<List<ArticleCommentResp>>>() {
            }.getType();
            final BaseResponseVO<List<ArticleCommentResp>> resp = gson.fromJson(response.body().charStream(), type);

            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {

                    // Assigned here on the callback thread; the adapter receives it only inside
                    // the posted runnable.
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
                            // Advanced on the UI thread together with the append, so pageIdx
                            // counts only pages that parsed with status 200.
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
     * Parses the reply to a posted comment. Success needs HTTP 200, JSON status 200 and a data
     * object whose suc field is the string "true". Any other reply with status 200 shows the
     * failure toast, while other replies and exceptions show nothing.
     */
    private void parseCommentData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            Type type = new TypeToken<BaseResponseVO<SucResp>>() {
            }.getType();
            final BaseResponseVO<SucResp> resp = gson.fromJson(response.body().charStream(), type);
            if (resp.getStatusCode() == 200) {
                if (resp.getData() != null
                        && resp.getData().getSuc() != null
                        && resp.getData().getSuc().equals("true")) {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(_mActivity, "评论成功", Toast.LENGTH_SHORT);

                            hideSoftInput();

                            // The reload below replaces the list with page 0, so resetting first
                            // makes later pull-ups resume from page 1.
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


    /**
     * Receives the result of requesAddComment. A network failure gives the user no feedback.
     */
    private Callback commentBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseCommentData(response);
        }
    };


    /**
     * Expects an int under "article_id" in args.
     */
    public static ArticleCommentListFargment newInstance(Bundle args) {
        ArticleCommentListFargment fragment = new ArticleCommentListFargment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_article_commentl, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        // Returns what attachToSwipeBack builds around the inflated view, not the view itself.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("article_id")) {
            article_id = bundle.getInt("article_id");
        }

        // initView must run before requestData because the callbacks use the xRefreshView and
        // adapter it creates.
        initView(getView());
        requestData(pageIdx, downCallBack);
    }


    /**
     * Posts to the comment-list endpoint. The callback decides whether the result replaces the
     * list (downCallBack) or extends it (upCallBack), and an exception from the post call is only
     * printed.
     */
    private void requestData(int pageidx, Callback callback) {
        Map<String, String> map = getQuestParam(pageidx);
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.ARTICLE_COMMENT_LIST, map, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the form fields, with page_idx and article_id sent as decimal strings; page 2 of
     * article 15 becomes "2" and "15".
     */
    private Map<String, String> getQuestParam(int pageidx) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("platform", "android");
        paramMap.put("page_idx", pageidx + "");
        paramMap.put("article_id", article_id + "");
        paramMap.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        return paramMap;
    }

    private void initView(View rootView) {


        initNonHomeToolBar(rootView, false, true, R.string.article_comment, null);
        tv_enter = (TextView) rootView.findViewById(R.id.tv_enter);
        et_content = (TextInputEditText) rootView.findViewById(R.id.et_content);

        xRefreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);


        // The adapter starts on the same list object as sourceList, and later refreshes pass new
        // lists through setData.
        adapter = new ArticleCommentAdapter(sourceList, _mActivity, this);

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

        // Pull-down always restarts at page 0. Pull-up asks for the page after the last one shown
        // (pageIdx 1 requests page 2), and pageIdx itself moves only when that page succeeds.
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


        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requesAddComment();
            }
        });

    }

    /**
     * Trims the input and rejects a blank comment with a "please enter comment content" toast
     * before building the request. The request carries the trimmed text, the article id and the
     * session id, and the outcome goes to commentBack.
     */
    private void requesAddComment() {
        String contentString = StringUtils.trimEmpty(et_content.getText().toString());
        if (StringUtils.isBlank(contentString)) {
            ToastUtils.show(_mActivity, "请输入评论内容", Toast.LENGTH_SHORT);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", "android");
        map.put("content", contentString);
        map.put("article_id", "" + article_id);
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.ARTICLE_COMMENT, map, commentBack);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


    }


}
