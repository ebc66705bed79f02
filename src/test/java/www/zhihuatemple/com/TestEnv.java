package www.zhihuatemple.com;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * What tests (and the start launcher) set up around the app: the backend replacement and a device network.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /**
     * Starts the backend replacement on 127.0.0.1 (a free port) and points the app at it. Call it before any app class
     * reads ApiContext (e.g. in @BeforeClass): HTTP_PRE reads api.base once per JVM (each test class has its own JVM).
     */
    public static BackendServer startBackend() {
        BackendServer server = new BackendServer(0);
        server.start();
        System.setProperty("api.base", server.getBaseUrl());
        return server;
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
}
