/*
 * Read-only holder of the SMS request's token; no code here sets it.
 */
package www.zhihuatemple.com.orm;

/**
 * 短信验证码请求的结果
 */
public class SmsTokenResp {
    private String token;

    public String getToken() {
        return token;
    }
}
