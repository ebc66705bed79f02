/*
 * A single read-only string field, set only through JSON parsing.
 */
package www.zhihuatemple.com.orm;

/**
 * 上传文件的结果（/api/v1/sys/upload）
 */
public class ImageBean {
    private String detail_url;

    public String getDetail_url() {
        return detail_url;
    }
}
