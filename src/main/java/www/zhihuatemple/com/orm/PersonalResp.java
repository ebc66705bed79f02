/*
 * Read-only holder of the account reply: no setter or constructor sets its four fields here, so
 * this code can only read them, each null until filled.
 */
package www.zhihuatemple.com.orm;

/**
 * 登录、注册、绑定手机号的结果
 */
public class PersonalResp {
    private String head_url;
    private String mobile;
    private String nick_name;
    private String session_id;

    public String getHead_url() {
        return head_url;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getSession_id() {
        return session_id;
    }
}
