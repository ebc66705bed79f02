/*
 * Read-only message entry that holds three strings set by JSON parsing.
 */
package www.zhihuatemple.com.orm;

/**
 * 消息列表项（/api/v1/msg/list）
 */
public class MsgResp {
    private String name;
    private String content;
    private String create_time;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
