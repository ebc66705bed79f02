/*
 * Generic envelope: the type argument chosen through a Gson TypeToken decides which class data is
 * parsed into; the fields are read-only.
 */
package www.zhihuatemple.com.orm;

/**
 * 所有接口的统一返回：statusCode 200 为成功，1001 为登录失效；data 为具体数据
 */
public class BaseResponseVO<T> {
    private Integer statusCode;
    private String statusMsg;
    private T data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public T getData() {
        return data;
    }
}
