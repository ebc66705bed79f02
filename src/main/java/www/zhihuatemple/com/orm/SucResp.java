/*
 * Read-only reply whose suc is a String, not a boolean.
 */
package www.zhihuatemple.com.orm;

/**
 * 操作结果：suc 为 "true"/"false"
 */
public class SucResp {
    private String suc;

    public String getSuc() {
        return suc;
    }
}
