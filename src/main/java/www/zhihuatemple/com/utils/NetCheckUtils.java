/*
 * Reports whether any Wi-Fi or mobile network is connected by scanning every network the
 * ConnectivityManager lists, matching on type name.
 */
package www.zhihuatemple.com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetCheckUtils {
	public static final String TAG = "NetCheckUtils";
	
	/**
	 * 判断网络是否有连接
	 * @param pContext 上下文
	 * @return 当前网络连接状态 true 有连接  false 未连接
	 */
	public static boolean isNetworkAvailable(Context pContext){
		
		ConnectivityManager connectivityManager=(ConnectivityManager)  
	    pContext.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取网络连接管理器  
	    NetworkInfo[] networkinfos=connectivityManager.getAllNetworkInfo(); 
	    
	    boolean bWifiState = false;
	    boolean bMobileState = false;
		// Both flags can only turn true, so one connected entry of either type is enough; entries
		// of other types are ignored, and an empty array yields false.
		for (NetworkInfo network : networkinfos) {
			String sTypeName = network.getTypeName();
			if (sTypeName.equalsIgnoreCase("WIFI")) {
				Log.i(TAG, "get Wifi connection");
				if (network.isConnected()) {
					bWifiState = true;
				}
			}
			if (sTypeName.equalsIgnoreCase("MOBILE")) {
				Log.i(TAG, "get Mobile connection");
				if (network.isConnected()) {
					bMobileState = true;
				}
			}
		}
		return bWifiState || bMobileState;
	}

}
