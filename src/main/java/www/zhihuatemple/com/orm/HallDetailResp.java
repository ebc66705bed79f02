/*
 * Read-only hall detail that combines a banner image list and an exhibit list, parsed element by
 * element into ImageResp and HallGoodsResp.
 */
package www.zhihuatemple.com.orm;

import java.util.List;

/**
 * 佛堂详情（/api/v1/hall/detail）
 */
public class HallDetailResp {
    /**
     * Boxed Integer, so it is null when the JSON lacks the field.
     */
    private Integer hall_id;
    private String view_url;
    private String is_collect;
    private List<ImageResp> focus;
    private List<HallGoodsResp> hall_goods;

    public Integer getHall_id() {
        return hall_id;
    }

    public String getView_url() {
        return view_url;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public List<ImageResp> getFocus() {
        return focus;
    }

    public List<HallGoodsResp> getHall_goods() {
        return hall_goods;
    }
}
