/*
 * Read-only holder of one exhibit comment; it has the same four string fields as
 * ArticleCommentResp, but the two types share no code.
 */
package www.zhihuatemple.com.orm;

/**
 * 展品评论列表项
 */
public class HallCommentResp {
    private String nick_name;
    private String detail;
    private String create_time;
    private String head_url;

    public String getNick_name() {
        return nick_name;
    }

    public String getDetail() {
        return detail;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getHead_url() {
        return head_url;
    }
}
