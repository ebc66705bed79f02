/*
 * Read-only data object for one article, filled by reflection-based JSON parsing; each entry of
 * the nested focus list is parsed into an ImageResp.
 */
package www.zhihuatemple.com.orm;

import java.util.List;

/**
 * 文章（列表项与详情共用，/api/v1/artcile/list、/api/v1/artcile/detail）
 */
public class ArticleDetailResp {
    private int article_id;
    private String name;
    private String start_time;
    private String end_time;
    private String status;
    private String cover;
    private String detail;
    private String share_url;
    /**
     * Kept as a string, not a boolean, so callers compare its text rather than test a truth value.
     */
    private String is_praise;
    /**
     * Null when the response omits the list, so callers must check it before iterating.
     */
    private List<ImageResp> focus;
    /**
     * The counters are primitive ints, so a field missing from the JSON reads as 0 rather than
     * null.
     */
    private int comment_cnt;
    private int praise_cnt;
    private int share_cnt;

    public int getArticle_id() {
        return article_id;
    }

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getStatus() {
        return status;
    }

    public String getCover() {
        return cover;
    }

    public String getDetail() {
        return detail;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public List<ImageResp> getFocus() {
        return focus;
    }

    public int getComment_cnt() {
        return comment_cnt;
    }

    public int getPraise_cnt() {
        return praise_cnt;
    }

    public int getShare_cnt() {
        return share_cnt;
    }
}
