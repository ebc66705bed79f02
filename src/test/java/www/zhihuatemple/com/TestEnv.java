package www.zhihuatemple.com;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.andview.refreshview.XRefreshView;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.wxapi.WXEntryActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What tests (and the start launcher) set up around the app: the backend replacement, a device network, waiting.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /**
     * The backend replacement for a test class:
     * {@code @ClassRule public static final TestEnv.Backend backend = new TestEnv.Backend();}.
     * Before the class's tests it starts on 127.0.0.1 (a free port) and points the app at it (api.base); after them it
     * stops. HTTP_PRE reads api.base once per JVM (each test class has its own JVM), so it must be set before any app
     * class reads ApiContext: Robolectric runs class rules in the sandbox, around @BeforeClass, before any test.
     */
    public static class Backend extends ExternalResource {

        private BackendServer server;

        @Override
        protected void before() {
            server = new BackendServer(0);
            server.start();
            System.setProperty("api.base", server.getBaseUrl());
        }

        @Override
        protected void after() {
            server.stop();
        }

        public BackendServer server() {
            return server;
        }
    }

    /**
     * Idles the main looper until the condition holds (the backend answers on OkHttp's threads), polling every 20 ms,
     * at most 10 s; on timeout the test fails naming what it waited for.
     */
    public static void waitFor(String what, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("waited in vain for " + what);
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gives Robolectric's connected networks the type names a device reports ("WIFI", "MOBILE"), which
     * NetCheckUtils.isNetworkAvailable matches on (Robolectric leaves them null). Call it in each test before the
     * screens start (the device is reset between tests).
     */
    public static void nameNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            if (info.getTypeName() != null) {
                continue;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                ReflectionHelpers.setField(info, "mTypeName", "WIFI");
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
            }
        }
    }

    /**
     * Installs WeChat (a package com.tencent.mm) on the device: App's API skips the signature check, so
     * isWXAppInstalled() is then true and sendReq starts WeChat.
     */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * The Intent WeChat sends to WXEntryActivity with its answer: the response's fields, WeChat's token, package and
     * SDK version, and the checksum the SDK's handleIntent recomputes (with the SDK's own routine; no content).
     */
    public static Intent weChatReply(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String weChat = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, weChat)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, weChat));
    }

    /** Makes the app's requests fail as on a dead network (down) or reach the backend again. */
    public static void networkDown(boolean down) {
        List<Interceptor> interceptors = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpUtils.class, "client")).interceptors();
        interceptors.clear();
        if (down) {
            interceptors.add(chain -> {
                throw new IOException("network down");
            });
        }
    }

    /**
     * With the network down, a pull down (and a pull up where the list loads more) ends, so the list takes the next
     * pull; then the network is back.
     */
    public static void failedPullsEnd(XRefreshView refresh) {
        networkDown(true);
        try {
            refresh.startRefresh();
            waitFor("the failed refresh to end", () -> !(Boolean) ReflectionHelpers.getField(refresh, "refreshing"));
            if ((Boolean) ReflectionHelpers.getField(refresh, "pullLoadEnable")) {
                refresh.notifyLoadMore();
                waitFor("the failed load-more to end", () -> !(Boolean) ReflectionHelpers.getField(refresh, "loading"));
            }
        } finally {
            networkDown(false);
        }
    }

    /** How many live threads run a Runnable of the app's class c (a class inside it). */
    public static int threadsOf(Class<?> c) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            int i = stack.length - 1;
            while (i > 0 && stack[i].getClassName().startsWith("java.lang.Thread")) i--;
            if (i >= 0 && stack[i].getClassName().startsWith(c.getName() + "$")) n++;
        }
        return n;
    }
}
