/*
 * Exhibit list item, read-only except for the praise flag and count, which have setters so that a
 * list entry can be changed in place without reloading the list.
 */
package www.zhihuatemple.com.orm;

/**
 * 展品列表项（佛堂详情、子厅列表、收藏的展品）
 */
public class HallGoodsResp {
    private Integer id;
    private String name;
    private String describe;
    private String cover;
    private String jump_type;
    private String is_praise;
    /**
     * Boxed Integer that is null when absent, so it needs a null check before unboxing.
     */
    private Integer praise_cnt;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCover() {
        return cover;
    }

    public String getJump_type() {
        return jump_type;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

    public Integer getPraise_cnt() {
        return praise_cnt;
    }

    public void setPraise_cnt(Integer praise_cnt) {
        this.praise_cnt = praise_cnt;
    }
}
