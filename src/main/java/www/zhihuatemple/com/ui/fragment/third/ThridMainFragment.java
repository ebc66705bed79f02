/*
 * Shows a pannable, zoomable map image with eleven marker dots laid over it in an absolute layout,
 * plus three toggle labels on the left. onActivityCreated builds the markers and labels and places
 * them from the map's initial matrix parameters. It then either posts a request whose JSON reply
 * fills vosData and is cached, or reads that cache when offline. The map's move and scale
 * callbacks reposition every dot from its stored offset to the map center, and the labels decide
 * which single yellow dot is visible. Tapping a red dot finds the matching exhibition record by
 * key and opens a dialog that can lead to a hall detail page through the parent fragment.
 */
package www.zhihuatemple.com.ui.fragment.third;

import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseMainFragment;
import www.zhihuatemple.com.listener.EyeDialogListener;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.ExhibitionDetailDesp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.ui.view.EyeDialog;
import www.zhihuatemple.com.ui.view.MarixParam;
import www.zhihuatemple.com.ui.view.MyMarixImg;
import www.zhihuatemple.com.ui.view.listener.OnMyMarixChangeListener;
import www.zhihuatemple.com.utils.CacheUtils;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.LoggerUtil;
import www.zhihuatemple.com.utils.NetCheckUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;

/**
 * //   第三个 fragment；
 */
public class ThridMainFragment extends BaseMainFragment {
    private AbsoluteLayout layout;
    private ImageView imgView;
    private PointF nowMapCenter;
    private MyMarixImg marix_img;
    private ImageView _x01;
    /**
     * Offsets of the eleven markers from the map center at 1:1 scale, paired by index with
     * ormViews; calLocation and calRestScaleLocation overwrite each entry with its scaled value,
     * so later calls start from the last scaled offset rather than from the initial numbers.
     */
    List<PointF> orms = new ArrayList<>();
    private TextView serviceTextView;
    private TextView storeTextView;
    private TextView toiletTextView;
    /**
     * Fixed pixel positions in the absolute layout for the three left-hand labels: service at y
     * 100, toilet at y 250, store at y 400, all at x 80.
     */
    private PointF serviceLocation = new PointF(80,100);
    private ImageView _x02;
    private ImageView _x03;
    private ImageView _x04;
    private PointF toiletLocation = new PointF(80,250);
    private PointF storeLocation = new PointF(80,400);
    /**
     * Marker views in the same order as orms; indices 0 to 7 are red dots, and 8 to 10 are yellow
     * dots that start hidden.
     */
    List<ImageView> ormViews = new ArrayList<>();
    private ImageView _x05;
    private ImageView _x06;
    private ImageView _x07;
    private ImageView _x08;
    private ImageView _x09;
    private ImageView _x10;
    private Gson gson = new Gson();
    /**
     * Exhibition records from the server or the offline cache, searched by key in createDialog;
     * each load replaces the whole list rather than appending to it.
     */
    private List<ExhibitionDetailDesp> vosData = new ArrayList<>();
    private ImageView _x11;

    /**
     * Handles the exhibition request; OkHttp runs these callbacks off the main thread, and
     * parseData only swaps the list and writes the cache without touching views. A failure does
     * nothing, leaving whatever data is already loaded.
     */
    private Callback downCallBack = new Callback() {
        @Override
        public void onFailure(Request request, final IOException e) {
        }
        @Override
        public void onResponse(final Response response) throws IOException {
            parseData(response);
            // Closed after parseData has read the character stream, whether parsing succeeded or
            // not, because parseData catches its own parse errors.
            response.body().close();
        }
    };


    private void parseData(Response response) {
        if (!response.isSuccessful()){
            return;
        }
        // isSuccessful accepts any 2xx code; this narrows it to exactly 200.
        if (response.code()!=200){
            return;
        }
        try {
            BaseResponseVO<List<ExhibitionDetailDesp>> vo =gson.fromJson(response.body().charStream(),new TypeToken<BaseResponseVO<List<ExhibitionDetailDesp>>>(){}.getType());
            // The envelope's own status code must also be 200; otherwise the previous list and the
            // cache stay as they were.
            if (vo.getStatusCode()==200){
                vosData = vo.getData();
                // Only the data list is cached, not the envelope, which is why the offline path in
                // onActivityCreated parses it as a plain list.
                CacheUtils.setParam(_mActivity,"THIRD_VIEW_CACHE",gson.toJson(vosData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static ThridMainFragment newInstance() {
        Bundle args = new Bundle();
        ThridMainFragment fragment = new ThridMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thrid, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initPoint must run before initView: initView places the views in ormViews and adds the
        // three label views, all of which are created here, so the reverse order would place no
        // markers and fail on null labels.
        initPoint();
        initView(getView());
        // Online, data arrives later through downCallBack; offline, the last cached list is used
        // at once so the dots can still open dialogs.
        if (NetCheckUtils.isNetworkAvailable(_mActivity)){
            requestData(downCallBack);
        }else {
            String cache = CacheUtils.getParam(_mActivity, "THIRD_VIEW_CACHE", "");
            List<ExhibitionDetailDesp> vos = gson.fromJson(cache,new TypeToken<List<ExhibitionDetailDesp>>(){}.getType());
            // A null parse result leaves vosData as its existing list.
            if (vos!=null){
                vosData=vos;
            }
        }
    }

    private void requestData(Callback callback) {
        HashMap<String, String> parma = new HashMap<String, String>();
        // The only form field sent is platform=android; the endpoint is HTTP_PRE followed by
        // EXHIBITION.
        parma.put("platform", "android");
        try {
            String url = ApiContext.HTTP_PRE + ApiContext.EXHIBITION;
            OkHttpUtils.post(url,parma,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initPoint() {
        // Offsets in map pixels at 1:1 scale relative to the map center, with negative y lying
        // above it; the order of adding decides each marker's index and so which record key its
        // dialog uses.
        PointF point1 = new PointF(2, -334);
        PointF point2 = new PointF(140, -329);

        PointF point3 = new PointF(5,1 );
        PointF point4 = new PointF(-170,186 );
        PointF point5 = new PointF(140, 186);
        PointF point6 = new PointF(5, 341);

        PointF point7 = new PointF(-150, 416);
        PointF point8 = new PointF(120,416 );
        // The last three points belong to the yellow markers that the left-hand labels reveal.
        PointF point9= new PointF(-170, -124);
        PointF point10= new PointF(-160, 418);
        PointF point11= new PointF(2, 356);

        orms.add(point1);
        orms.add(point2);
        orms.add(point3);
        orms.add(point4);
        orms.add(point5);
        orms.add(point6);
        orms.add(point7);
        orms.add(point8);
        orms.add(point9);
        orms.add(point10);
        orms.add(point11);

        _x01 = new ImageView(_mActivity);
        _x02 = new ImageView(_mActivity);
        _x03 = new ImageView(_mActivity);
        _x04 = new ImageView(_mActivity);
        _x05 = new ImageView(_mActivity);
        _x06 = new ImageView(_mActivity);
        _x07 = new ImageView(_mActivity);
        _x08 = new ImageView(_mActivity);
        _x09 = new ImageView(_mActivity);
        _x10 = new ImageView(_mActivity);
        _x11 = new ImageView(_mActivity);

        _x01.setImageResource(R.drawable.red_point);
        _x02.setImageResource(R.drawable.red_point);
        _x03.setImageResource(R.drawable.red_point);
        _x04.setImageResource(R.drawable.red_point);
        _x05.setImageResource(R.drawable.red_point);
        _x06.setImageResource(R.drawable.red_point);
        _x07.setImageResource(R.drawable.red_point);
        _x08.setImageResource(R.drawable.red_point);
        _x09.setImageResource(R.drawable.yellow_point);
        _x10.setImageResource(R.drawable.yellow_point);
        _x11.setImageResource(R.drawable.yellow_point);
        // The yellow dots stay hidden until initYellowStatus shows the one for the selected label.
        _x09.setVisibility(View.INVISIBLE);
        _x10.setVisibility(View.INVISIBLE);
        _x11.setVisibility(View.INVISIBLE);

        ormViews.add(_x01);
        ormViews.add(_x02);
        ormViews.add(_x03);
        ormViews.add(_x04);
        ormViews.add(_x05);
        ormViews.add(_x06);
        ormViews.add(_x07);
        ormViews.add(_x08);
        ormViews.add(_x09);
        ormViews.add(_x10);
        ormViews.add(_x11);

        // Each label layout is inflated without a parent and cast directly, so its root element
        // must be a TextView.
        serviceTextView = (TextView) View.inflate(_mActivity, R.layout.service_layout,null);
        storeTextView = (TextView)  View.inflate(_mActivity, R.layout.store_layout,null);
        toiletTextView = (TextView)  View.inflate(_mActivity, R.layout.toilet_layout,null);
        serviceTextView .setCompoundDrawablePadding(20);
        storeTextView .setCompoundDrawablePadding(20);
        toiletTextView .setCompoundDrawablePadding(20);

        // All labels start unselected, matching the hidden yellow dots.
        serviceTextView.setSelected(false);
        storeTextView.setSelected(false);
        toiletTextView.setSelected(false);
    }

    private void initView(View view) {
        layout = (AbsoluteLayout) view.findViewById(R.id.ab_layout);
        marix_img = (MyMarixImg) view.findViewById(R.id.marix_img);
        // Both callbacks reposition every marker: a pan passes scale 1, which leaves the stored
        // offsets unchanged, while a zoom passes the current scale, which multiplies them. The
        // first-location callback does nothing.
        marix_img.setOnMyMarixChangeListener(new OnMyMarixChangeListener() {
            @Override
            public void resetMove(PointF v) {
                resetScaleLocation(v,1F,1);
            }

            @Override
            public void restScale(PointF newCenter, float currentScale) {
                resetScaleLocation(newCenter,currentScale,2);
            }

            @Override
            public void onViewFirstLocation(int width, int height, PointF centerPoint, PointF mapCenter, float scale) {

            }
        });
        // Markers are added before the labels, so the labels are drawn on top of any dot beneath
        // them.
        initImageViewToLayout();
        initLeftTextView();
    }

    private void initLeftTextView() {
        AbsoluteLayout.LayoutParams lp01 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) serviceLocation.x, (int) serviceLocation.y);
        AbsoluteLayout.LayoutParams lp02 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) storeLocation.x, (int) storeLocation.y);
        AbsoluteLayout.LayoutParams lp03 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) toiletLocation.x, (int) toiletLocation.y);
        layout.addView(serviceTextView,lp01);
        layout.addView(storeTextView,lp02);
        layout.addView(toiletTextView,lp03);

        serviceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTextViewStatus((TextView)v);
            }
        });
        storeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTextViewStatus((TextView)v);
            }
        });
        toiletTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTextViewStatus((TextView)v);
            }
        });
    }

    /**
     * Acts as a radio group that can be all off: tapping a label toggles it and clears the other
     * two, so at most one label is selected. For example, with service on, tapping store turns
     * store on and service off, and tapping store again leaves all three off.
     */
    private void initTextViewStatus(TextView v) {
        if (v==serviceTextView){
            if (serviceTextView.isSelected()){
                serviceTextView.setSelected(false);
            }else {
                serviceTextView.setSelected(true);
            }
            storeTextView.setSelected(false);
            toiletTextView.setSelected(false);
        }else if (v==storeTextView){
            if (storeTextView.isSelected()){
                storeTextView.setSelected(false);
            }else {
                storeTextView.setSelected(true);
            }
            toiletTextView.setSelected(false);
            serviceTextView.setSelected(false);
        }else if (v==toiletTextView){
            if (toiletTextView.isSelected()){
                toiletTextView.setSelected(false);
            }else {
                toiletTextView.setSelected(true);
            }
            storeTextView.setSelected(false);
            serviceTextView.setSelected(false);
        }
        initYellowStatus();
    }
    /**
     * Every yellow dot is hidden first, then at most one is shown: toilet shows index 8, service
     * index 10, store index 9; with no label selected, all stay hidden.
     */
    private void initYellowStatus() {
        _x09.setVisibility(View.INVISIBLE);
        _x10.setVisibility(View.INVISIBLE);
        _x11.setVisibility(View.INVISIBLE);
        if (toiletTextView.isSelected()){
            _x09.setVisibility(View.VISIBLE);
        }else if (serviceTextView.isSelected()){
            _x11.setVisibility(View.VISIBLE);
        }else if (storeTextView.isSelected()){
            _x10.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Moves each marker with setX/setY to the map center v plus its stored offset times scale,
     * leaving the layout params from start-up in place; the move flag only chooses the log tag for
     * marker 0.
     */
    private synchronized void resetScaleLocation(PointF v,float scale,int move) {
        for (int i = 0; i <ormViews.size() ; i++) {
            int[] newLocation = calRestScaleLocation(v, orms.get(i),scale);
            ImageView iv = ormViews.get(i);
            iv.setX(newLocation[0]);
            iv.setY(newLocation[1]);
            if (i==0&&move==1){
                LoggerUtil.i("move newLocation is ###","scale"+scale+
                        ";nowMapCenter ("+v.x+","+v.y+") point "+i+
                        " location is ###("+newLocation[0]+","+newLocation[1]+")"+
                        "rl: location###"+orms.get(i)+")");
            }else if (i==0&&move==2){
                LoggerUtil.i("scale newLocation is ###","scale"+scale+
                        ";nowMapCenter ("+v.x+","+v.y+") point "+i+
                        " location is ###("+newLocation[0]+","+newLocation[1]+")"+"rl: location###"+orms.get(i)+")");
            }
        }
    }

    /**
     * Scales the offset, writes it back into mScalePoint and adds the center. Example: offset
     * (2,-334), scale 2 and center (500,800) give stored offset (4,-668) and location (504,132); a
     * second call with scale 2 then starts from (4,-668). The int casts truncate toward zero.
     */
    private synchronized int[] calRestScaleLocation(PointF nowMapCenter, PointF mScalePoint, float scale) {
        int[] location = new int[2];
        // 计算当前定位点的相对位置坐标 (缩放比例乘以总坐标再加上原点的坐标)
        float rl_left = mScalePoint.x;
        float rl_top = mScalePoint.y;
        float change_left = rl_left * scale ;
        float change_top = rl_top * scale ;
        mScalePoint.x = change_left;
        mScalePoint.y = change_top;
        float _left = nowMapCenter.x+ change_left ;
        float _top = nowMapCenter.y+ change_top ;
        location[0] = (int) (_left);
        location[1] =  (int) (_top);
        return location;
    }

    private void initImageViewToLayout() {
        // The initial matrix parameters supply the map center and starting scale used to place
        // every marker.
        MarixParam initMarixParam = marix_img.getInitMarixParam();
        LoggerUtil.i("marixParam",initMarixParam.toString());
        for (int i = 0; i < ormViews.size(); i++) {
            int[] newLocation = calLocation(initMarixParam, orms.get(i));
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    newLocation[0], newLocation[1]);
            ormViews.get(i).setLayoutParams(lp);
            layout.addView(ormViews.get(i));
            ormViews.get(i).setTag(i);
            // Indices 0 to 8 get a click listener; the tag holds the index that createDialog
            // matches against record keys.
            if (i<9){
                ormViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        // getX/getY return the marker's current position after any pan or zoom, so
                        // the dialog opens near where the dot is now.
                        float x = v.getX();
                        float y = v.getY();
                        createDialog(index,x,y);
                    }
                });
            }
        }
    }

    private void createDialog(int index,float x,float y) {
        if (vosData!=null){
            // Every record is checked, so a key present twice opens two dialogs. Keys map to
            // indices 0 to 7, with index 5 paired to no-zhm and index 7 to no-gl, and any other
            // index opens nothing.
            for (int i = 0; i < vosData.size(); i++) {
                ExhibitionDetailDesp vo = vosData.get(i);
                String key = vo.getKey();
                if (key.equals("no-rlg") && index == 0) {
                    showDialog(x, y, vo);
                } else if (key.equals("no-zsq") && index == 1) {
                    showDialog(x, y, vo);
                } else if (key.equals("no-zhd") && index == 2) {
                    showDialog(x, y, vo);
                } else if (key.equals("no-cd") && index == 3) {
                    showDialog(x, y, vo);
                } else if (key.equals("no-dzd") && index == 4) {
                    showDialog(x, y, vo);
                } else if (key.equals("no-gl") && index == 7) {
                    showDialog(x, y, vo);
                } else if (key.equals("no-zl") && index == 6) {
                    showDialog(x, y, vo);
                } else if (key.equals("no-zhm") && index == 5) {
                    showDialog(x, y, vo);
                }
            }
        }
    }

    private void showDialog(float x, float y,ExhibitionDetailDesp vo) {
        // The dialog gets the exhibition title, hall name, description, cover and hall number from
        // the record.
        final EyeDialog eyeDialog = new EyeDialog(_mActivity, R.style.dialog_2,vo.getExhibition(),vo.getHall_name(),vo.getExhibition_des(),vo.getCover(),vo.getHall_no());
        // Places the dialog up and to the left of the dot: x minus the 90 dp conversion plus 20,
        // and y minus the 60 dp conversion. If those conversions give 180 and 120, a dot at
        // (300,500) puts the dialog at (140,380).
        eyeDialog.reloadShow((int)x- DensityUtil.dip2px(_mActivity,90)+20,(int)y-DensityUtil.dip2px(_mActivity,60));
        eyeDialog.setOnItemClickListener(new EyeDialogListener() {
            @Override
            public void onItemClickListener(String hall_no, String hall_name) {
                // The dialog is dismissed before navigating; the hall number and name it reports
                // go into the bundle for HallDetailFragment, which the parent, cast to
                // MainFragment, starts as a sibling page.
                eyeDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("hall_no",hall_no);
                bundle.putString("hall_name",hall_name);
                ((MainFragment)getParentFragment()).startBrotherFragment(HallDetailFragment.newInstance(bundle));
            }
        });
    }

    // 计算所有相对静态点的位置；
    private int[] calRestLocation( PointF nowMapCenter,PointF mScalePoint) {
        int[] location = new int[2];
        // 计算当前定位点的相对位置坐标 (坐标加上原点的坐标)
        float rl_left = mScalePoint.x ;
        float rl_top = mScalePoint.y;
        // Adds the unscaled offset to the center; unlike calLocation, it neither scales the offset
        // nor writes it back.
        float _left = nowMapCenter.x + rl_left ;
        float _top = nowMapCenter.y + rl_top ;
        location[0] = (int) (_left);
        location[1] = (int) (_top);
        this.nowMapCenter=nowMapCenter;
        return location;
    }

    /**
     *
     * @param marixParam  记住起初的变量参数； 地图的中心为(0,0)
     * @param mScalePoint 绘制的图片相对地图的位置1：1比例尺；
     * @return   已经计算好的相对地图位置的点；
     */
    private int[] calLocation(MarixParam marixParam , PointF mScalePoint) {
        int[] location = new int[2];
        // 计算当前定位点的相对位置坐标 (缩放比例乘以总坐标再加上原点的坐标)
        float rl_left = mScalePoint.x ;
        float rl_top = mScalePoint.y;
        // Example: start scale 0.5, center (540,960) and offset (2,-334) give stored offset
        // (1,-167) and location (541,793).
        float change_left = rl_left* marixParam.getStartScale() ;
        float change_top = rl_top *marixParam.getStartScale() ;
        // After this write-back, orms holds scaled offsets, and resetScaleLocation builds on them.
        mScalePoint.x=change_left;
        mScalePoint.y=change_top;
        float _left = marixParam.getMapCenter().x + change_left ;
        float _top = marixParam.getMapCenter().y + change_top ;
        location[0] = (int) (_left) ;
        location[1] = (int) (_top) ;
        LoggerUtil.i("location","缩放比率"+marixParam.getStartScale()+"mapstart(0,0)--change--mapend("+marixParam.getMapCenter().x+","+
                marixParam.getMapCenter().y+"相对圆心的相对start位置:("+mScalePoint.x+","+mScalePoint.y+");"+
                "相对圆心的相对end位置:("+location[0]+","+location[1]+")");
        // Keeps the center that this placement used.
        nowMapCenter=marixParam.getMapCenter();
        return location;
    }
    /**
     * Shifts each marker's current x and y by the given amounts into new layout params; pointY is
     * truncated to int before the addition, pointX only after it.
     */
    private void resetImageViewToLayout(float pointX, float pointY) {
        for (int i = 0; i <ormViews.size() ; i++) {
            ImageView tmpView = ormViews.get(i);
            float x = tmpView.getX();
            float y = tmpView.getY();
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int)(x+pointX),(int)(y+(int)pointY));
            tmpView.setLayoutParams(lp);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown, the status bar takes customer_bg, and when hidden, colorPrimaryDark. This
        // happens only on Lollipop and later, where setStatusBarColor needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; any exception is printed and the color is left
        // unchanged.
        if (!hidden) {
            //      如果不是第Fragment 页面的话；
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = _mActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.customer_bg));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            try {
                //   改变状态栏的颜色
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = _mActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
