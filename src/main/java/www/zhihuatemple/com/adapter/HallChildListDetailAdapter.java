/*
 * Shows a hall's goods as cards with a name, cover, like count and like icon, and lets the user
 * toggle a like from each card. Tapping the icon stores that item in currentItem and calls
 * requestPraise. requestPraise opens the login page when no session exists and otherwise posts the
 * like request. prasieCallBack receives the reply, parsePaiseData checks the HTTP and body status
 * codes, and initPraiseStatus updates currentItem's like flag and count on the UI thread before
 * redrawing. Row taps go to the listener from setOnItemClickListener. The list is held by
 * reference, as in the other adapters.
 */
package www.zhihuatemple.com.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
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
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallGoodsResp;
import www.zhihuatemple.com.orm.LiteratureTypeResp;
import www.zhihuatemple.com.orm.SucCntResp;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.view.CustomerDialog;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class HallChildListDetailAdapter extends BaseRecyclerAdapter<HallChildListDetailAdapter.HallViewHolder> {
    private List<HallGoodsResp> list = new ArrayList<>();
    /**
     * An Activity rather than a plain Context, because initPraiseStatus uses runOnUiThread to
     * change the data and views from the network callback.
     */
    private Activity context;
    private int smallCardHeight;
    private int largeCardHeight;
    private RecyclerViewItemClickListener itemListener;
    private static final int POSITION = 1;
    private static final int HALL_OBJECT = 2;
    private BaseBackFragment currentFragment;
    /**
     * One Gson instance, reused to parse every like reply.
     */
    private Gson gson = new Gson();
    /**
     * Written by the tap on the UI thread and read later inside the UI runnables. When a reply is
     * applied, it points at the most recently tapped item.
     */
    private HallGoodsResp currentItem; //点赞请求的条目
    public HallChildListDetailAdapter(List<HallGoodsResp> list, Activity context,BaseBackFragment fragment) {
        this.list = list;
        this.context = context;
        this.currentFragment = fragment;
        largeCardHeight = DensityUtil.dip2px(context, 150);
        smallCardHeight = DensityUtil.dip2px(context, 100);
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.itemListener = listener;
    }

    //点赞
    private void parsePaiseData(Response response) {
        // Rejects any unsuccessful reply, and any successful code other than 200, before reading
        // the body. A 204 reply, for example, stops here.
        if(!response.isSuccessful()){
            return;
        }
        if(response.code() !=200 ){
            return;
        }
        // Parses the body stream into BaseResponseVO of SucCntResp. A parse error, or a null
        // result whose getStatusCode throws, is caught and printed, and nothing changes.
        try {
            Type resultType = new TypeToken<BaseResponseVO<SucCntResp>>() {
            }.getType();
            BaseResponseVO<SucCntResp> responseVO = gson.fromJson(response.body().charStream(), resultType);

            // The status code in the JSON must also be 200; only then does the result reach
            // initPraiseStatus.
            if(responseVO.getStatusCode()==200){
                SucCntResp data = responseVO.getData();
                initPraiseStatus(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * A suc of "true" means the item is now liked, and "false" means the like was withdrawn. A
     * null result or any other suc value does nothing. Both branches take the new total from cnt.
     * For example, a reply with suc "true" and cnt 5 marks the item liked and shows 5 after
     * notifyDataSetChanged.
     */
    private void initPraiseStatus(final SucCntResp data) {
        if(data!=null && data.getSuc()!=null && data.getSuc().equals("true")){
            // Posted to the UI thread because this runs from the network callback, and adapter
            // notifications and view updates must happen on the main thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ToastUtils.show(context,"点赞成功", Toast.LENGTH_SHORT);
                    HallGoodsResp hallGoodsResp = currentItem;
                    hallGoodsResp.setIs_praise("true");
                    hallGoodsResp.setPraise_cnt(data.getCnt());
                    notifyDataSetChanged();
                }
            });
        }
        if(data!=null && data.getSuc()!=null && data.getSuc().equals("false")){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context,"取消点赞成功", Toast.LENGTH_SHORT);
                    HallGoodsResp hallGoodsResp = currentItem;
                    hallGoodsResp.setIs_praise("false");
                    hallGoodsResp.setPraise_cnt(data.getCnt());
                    notifyDataSetChanged();

                }
            });
        }
    }
    /**
     * One callback shared by every like request. A failed request runs an empty onFailure, so the
     * item and icon keep their previous state.
     */
    private Callback prasieCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            // parsePaiseData returns early on bad status and catches its own parse errors, so this
            // close is reached for every reply that arrives.
            parsePaiseData(response);
            response.body().close();
        }
    };

    @Override
    public void onBindViewHolder(HallViewHolder holder, int position, boolean isItem) {
        // Holders must come from onCreateViewHolder, since the false-flag holders from
        // getViewHolder have null child views.
        final HallGoodsResp data = list.get(position);
        holder.itemView.setTag(position);
        holder.tv_name.setText(data.getName());
        // Concatenating with an empty string hands setText a CharSequence, so a numeric count is
        // never taken as a string resource id.
        holder.tv_praise.setText("" + data.getPraise_cnt());
        // Only the exact strings "true" and "false" choose an icon. A null or other value leaves
        // whatever icon the recycled holder last showed.
        if(data.getIs_praise()!=null && data.getIs_praise().equals("true")){
            holder.img_praise.setImageResource(R.drawable.praise);
        }else if(data.getIs_praise()!=null && data.getIs_praise().equals("false")){
            holder.img_praise.setImageResource(R.drawable.unpraise);
        }
        // Rebound on every bind so the tap captures this row's current item. Storing it in
        // currentItem first is what lets the reply update the right object.
        holder.img_praise.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                currentItem = data;
                requestPraise(data.getId());
            }
        });
        GlideUtils.getInstance().loadNormalPic(context, data.getCover(), holder.img_cover);
        // Only under StaggeredGridLayoutManager: odd positions such as 1 get the 150dp card, and
        // even ones such as 0 get 100dp.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            holder.rootView.getLayoutParams().height = (position % 2 != 0 ? largeCardHeight : smallCardHeight);
        }
    }

    /**
     * Without a stored session id, the login page opens and nothing is sent. Otherwise it posts
     * platform=android, the item id as text and the session id. The request is the same for liking
     * and unliking; the reply's suc value decides which happened.
     */
    private void requestPraise(Integer id) {
        if(!PersonalInfoUtils.isHaveSessionId(context)){
            currentFragment.start(LoginFragment.newInstance(null));
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("platform","android");
        map.put("id",id + "");
        map.put("session_id", PersonalInfoUtils.getSessionId(context));
        // An exception while starting the request is printed and dropped, leaving currentItem
        // pointing at the tapped item and the card unchanged.
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_GOODS_PRAISE,map,prasieCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public HallViewHolder getViewHolder(View view) {
        // Passing false skips all child lookups, so this holder's view fields remain null.
        return new HallViewHolder(view, false);
    }

    /**
     * Stores the given list object itself, not a copy, and redraws every row.
     */
    public void setData(List<HallGoodsResp> mlist) {
        this.list = mlist;
        notifyDataSetChanged();
    }

    @Override
    public HallViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_second_hall_detail_child_item, parent, false);
        final HallViewHolder holder = new HallViewHolder(view, true);
        // One handler per created row. It reads itemListener and the adapter position at tap time,
        // so taps reach a listener set after creation and report the row's current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        return holder;

    }

    public void insert(HallGoodsResp data, int position) {
        insert(list, data, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Every row is type 0, so all rows share one layout and holder pool.
     */
    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }


    public class HallViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_praise;
        public int position;
        public View rootView;
        public ImageView img_cover;
        public ImageView img_praise;

        public HallViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_praise = (TextView) view.findViewById(R.id.tv_praise);
                img_praise = (ImageView) view.findViewById(R.id.img_praise);
                img_cover = (ImageView) view.findViewById(R.id.img_cover);
                rootView = view.findViewById(R.id.card_view);

            }
        }
    }

    /**
     * Guards only the upper end: a position at or past the list size returns null.
     */
    public HallGoodsResp getItem(int pos) {
        if (pos < list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Appends a page to the current list in place and redraws everything, for example 10 goods
     * plus 10 gives 20. A null or empty page, or a null backing list, is ignored.
     */
    public void setMoreData(List<HallGoodsResp> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (this.list == null) {
            return;
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    private void showDialog(LiteratureTypeResp data) {
        CustomerDialog dialog = new CustomerDialog(context, R.style.dialog, data.getName(), data.getIntroduce());
        dialog.show();
    }
}
