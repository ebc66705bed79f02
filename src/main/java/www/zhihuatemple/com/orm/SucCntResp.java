/*
 * Read-only reply: suc stays a String, not a boolean, and cnt a boxed Integer that can be null.
 */
package www.zhihuatemple.com.orm;

/**
 * 点赞、收藏、分享回传的结果：suc 为 "true"/"false"，cnt 为新的计数
 */
public class SucCntResp {
    private String suc;
    private Integer cnt;

    public String getSuc() {
        return suc;
    }

    public Integer getCnt() {
        return cnt;
    }
}
