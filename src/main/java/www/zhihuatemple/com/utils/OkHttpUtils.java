/*
 * Sends form-encoded POST requests asynchronously through one shared OkHttpClient. Its connect,
 * read and write timeouts are set once in the static block, and results reach the supplied
 * Callback through enqueue.
 */
package www.zhihuatemple.com.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求：所有接口都是表单 POST，异步执行，结果在 OkHttp 的工作线程回调
 */
public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * 异步表单 POST
     *
     * @param url    完整地址
     * @param params 表单字段（值为 null 时发送空串）
     * @param cb     回调（工作线程）
     */
    public static void post(String url, Map<String, String> params, Callback cb) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are skipped and null values are sent as empty strings,
                // so form.add is never given null.
                if (entry.getKey() == null) continue;
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // enqueue returns at once; success or failure arrives later through the callback.
        client.newCall(request).enqueue(cb);
    }
}
