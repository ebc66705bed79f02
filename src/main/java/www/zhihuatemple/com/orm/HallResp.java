/*
 * Read-only hall list entry; id is a primitive int, so a missing value becomes 0.
 */
package www.zhihuatemple.com.orm;

/**
 * 佛堂列表项
 */
public class HallResp {
    private int id;
    private String name;
    private String cover;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
