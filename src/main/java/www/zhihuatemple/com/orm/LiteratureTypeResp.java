/*
 * Read-only literature category; the int id defaults to 0 when absent and the three strings
 * default to null.
 */
package www.zhihuatemple.com.orm;

/**
 * 文献分类（/api/v1/literature/type/list）
 */
public class LiteratureTypeResp {
    private int id;
    private String name;
    private String introduce;
    private String cover;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getCover() {
        return cover;
    }
}
