/*
 * Lists collected hall goods as cards with name, description, praise count, praise icon and cover,
 * and lets the user praise or withdraw a praise from the list. Tapping the icon stores the item in
 * currentItem and calls requestPraise, which posts the goods id and the stored session id to the
 * praise endpoint. prasieCallBack then parses the reply and, on the UI thread, writes the new
 * state and count into currentItem before refreshing every row. Card taps go to the
 * RecyclerViewItemClickListener, and setData and setMoreData swap or extend the held list.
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
import www.zhihuatemple.com.ui.view.CustomerDialog;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class HallGoodsCollectAdapter extends BaseRecyclerAdapter<HallGoodsCollectAdapter.HallViewHolder> {

    private List<HallGoodsResp> list = new ArrayList<>();
    private Activity context;
    private Gson gson = new Gson();
    private HallGoodsResp currentItem; //点赞请求的条目
    private BaseBackFragment currentFragment;
    private int largeCardHeight;
    /**
     * Card heights in pixels for odd and even positions, worked out once from 150 and 100 in the
     * constructor.
     */
    private int smallCardHeight;

    private static final int POSITION = 1;
    private static final int HALL_OBJECT = 2;
    /**
     * Gets whole-card taps; while it is null those taps are ignored.
     */
    private RecyclerViewItemClickListener itemListener;

    public HallGoodsCollectAdapter(List<HallGoodsResp> list, Activity context,BaseBackFragment currentFragment) {
        this.list = list;
        this.context = context;
        this.currentFragment=currentFragment;
        largeCardHeight = DensityUtil.dip2px(context,150);
        smallCardHeight = DensityUtil.dip2px(context,100);
    }

    private Callback prasieCallBack= new Callback() {

        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parsePaiseData(response);
            // The body is closed after parsePaiseData has consumed its charStream.
            response.body().close();
        }
    };

    private void parsePaiseData(Response response) {
        // Replies other than a successful 200 stop here, so the icon and count stay as they were.
        if(!response.isSuccessful()){
            return;
        }
        if(response.code()!=200){
            return;
        }
        try{
            // Gson needs the TypeToken to keep the nested SucCntResp type; a null or malformed
            // body throws inside the try and is only printed.
            BaseResponseVO<SucCntResp> sucCntRespVO =gson.fromJson(response.body().charStream(),new TypeToken<BaseResponseVO<SucCntResp>>(){}.getType());
            if(sucCntRespVO.getStatusCode()==200){
                initPraiseStatus(sucCntRespVO.getData());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initPraiseStatus(final SucCntResp data)
    {
        // "true" marks the item as praised and "false" as withdrawn; the row update runs on the
        // main thread through runOnUiThread, since views and notifyDataSetChanged must be handled
        // there.
        if(data!=null&&data.getSuc()!=null&&data.getSuc().equals("true")){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context,"点赞成功",Toast.LENGTH_SHORT);
                    // Applied to the item held in currentItem when the Runnable runs; the count
                    // comes from the server, so a local count of 4 becomes whatever cnt holds.
                    HallGoodsResp resp=currentItem;
                    resp.setIs_praise("true");
                    resp.setPraise_cnt(data.getCnt());

                    notifyDataSetChanged();

                }
            });

        }

        if(data!=null&&data.getSuc()!=null&&data.getSuc().equals("false")){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context,"取消点赞成功",Toast.LENGTH_SHORT);
                    HallGoodsResp resp=currentItem;
                    resp.setIs_praise("false");
                    resp.setPraise_cnt(data.getCnt());
                    notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * 请求服务点赞或取消点赞
     */
    private void requestPraise(Integer id){
        // The request is posted with whatever PersonalInfoUtils.getSessionId returns; this method
        // does not check for a session first.
        Map<String,String> params=new HashMap();
        params.put("platform","android");
        params.put("id",id+"");
        params.put("session_id", PersonalInfoUtils.getSessionId(context));
        try {
            // One endpoint toggles the praise; the reply's suc field tells which state resulted.
            // An exception from post is printed and no update follows.
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_GOODS_PRAISE,params,prasieCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    private void showDialog(LiteratureTypeResp resp){
        CustomerDialog dialog=new CustomerDialog(context, R.style.dialog, resp.getName(), resp.getIntroduce());
        dialog.show();
    }

    @Override
    public void onBindViewHolder(HallViewHolder holder, final int position, boolean isItem) {

        final HallGoodsResp resp = list.get(position);
        // Stores the bound position as the row's tag.
        holder.itemView.setTag(position);
        holder.tv_name.setText(resp.getName());
        holder.tv_des.setText(resp.getDescribe());
        // Turning the count into text keeps setText from reading a number as a resource id.
        holder.tv_praise.setText(""+resp.getPraise_cnt());

        // A null or unknown is_praise sets no image, so the icon keeps what the recycled holder
        // last showed.
        if(resp.getIs_praise()!=null&&resp.getIs_praise().equals("true")){
            holder.img_praise.setImageResource(R.drawable.praise);
        }else if(resp.getIs_praise()!=null&&resp.getIs_praise().equals("false")){
            holder.img_praise.setImageResource(R.drawable.unpraise);
        }
        holder.img_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must precede requestPraise: the reply handler updates currentItem, not the id it
                // sent.
                currentItem=resp;
                requestPraise(resp.getId());
            }
        });
        GlideUtils.getInstance().loadNormalPic(context,resp.getCover(),holder.img_cover);

        //StaggeredGridLayoutManager模式下,按位置奇偶设置卡片高度形成瀑布流
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            // With position 5, 5 % 2 = 1 gives largeCardHeight; position 4 gives smallCardHeight.
            // Non-staggered layouts keep the layout's own height.
            if (position%2!=0) {
                holder.rootView.getLayoutParams().height = largeCardHeight;
            } else {
                holder.rootView.getLayoutParams().height = smallCardHeight;
            }
        }
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public HallViewHolder getViewHolder(View view) {
        // isItem false leaves every view field of this holder null.
        return new HallViewHolder(view, false);
    }

    /**
     * 替换list并刷新
     */
    public void setData(List<HallGoodsResp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public HallViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View itemView = mInflater.inflate(R.layout.fragment_fifth_hall_goods_collect_item, parent,false);
        final HallViewHolder holder = new HallViewHolder(itemView,true);
        // The position is read when the click happens, not at bind time, so it follows later
        // inserts and removals; a pending layout can yield RecyclerView.NO_POSITION, which is
        // passed on unchanged.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!= itemListener){
                    int position = holder.getAdapterPosition();
                    itemListener.onItemClick(v,position);
                }
            }
        });
        return holder;
    }

    /**
     * 在指定位置插入一项
     */
    public void insert(HallGoodsResp item, int position) {
        insert(list, item, position);
    }

    /**
     * 删除指定位置的一项
     */
    public void remove(int position) {
        remove(list, position);
    }

    /**
     * 清空list
     */
    public void clear() {
        clear(list);
    }

    /**
     * 追加更多的list并刷新
     */
    public void setMoreData(List<HallGoodsResp> list) {
        // Null or empty input is skipped; new items are added to the held list object, which the
        // caller also sees.
        if (list != null && list.size() != 0) {
            if (this.list == null) return;
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 返回指定位置的item，超出范围时返回null
     */
    public HallGoodsResp getItem(int position) {
        // Any position below the size returns its item; position equal to the size returns null.
        return position < list.size() ? list.get(position) : null;
    }


    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    public class HallViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public TextView tv_des;
        public TextView tv_praise;
        public ImageView img_praise;
        public ImageView img_cover;
        public int position;
        public View rootView;

        public HallViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_des = (TextView) itemView.findViewById(R.id.tv_des);
                tv_praise=(TextView)itemView.findViewById(R.id.tv_praise);
                img_praise=(ImageView)itemView.findViewById(R.id.img_praise);
                img_cover=(ImageView)itemView.findViewById(R.id.img_cover);
                rootView=itemView.findViewById(R.id.card_view);
            }
        }
    }
}
