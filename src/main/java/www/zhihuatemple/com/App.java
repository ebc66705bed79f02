/*
 * Runs at each process start to keep a static reference to the application and to create and
 * register the single WeChat API handle that getWxApi returns.
 */
package www.zhihuatemple.com;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 应用入口: 保存全局 Application 实例, 并向微信注册本应用 (登录、分享共用一个 IWXAPI)
 */
public class App extends Application {
    /** 微信开放平台分配给本应用的 AppID (公开标识, 不是密钥) */
    public static final String WX_APP_ID = "wx3c7e2a91f4d8b605";

    /**
     * Both statics stay null until onCreate has run.
     */
    private static App instance;
    private static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);
    }

    public static App getInstance() {
        return instance;
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }
}
