/*
 * Formats playback times and sends bare command messages to whatever Handler sits behind the given
 * Messenger. Each message carries only its what code, and a failed send is just logged.
 */
package www.zhihuatemple.com.utils;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class MusicUtils {
	/**
	 * Truncates to whole seconds and pads both fields to two digits, so 125999 ms gives "02:05";
	 * minutes never wrap into hours, so 3600000 ms gives "60:00".
	 */
	public static String getTimeStrByMils(int pMils){
		int s = pMils / 1000;
		int m = s / 60;
		s = s % 60;

		String str_s = s < 10 ? "0" + s : ""+s;
		String str_m = m < 10 ? "0" + m : ""+m;

		return str_m+":"+str_s;
	}

	/**
	 * 播放当前歌曲
	 */
	public static void playCurrent(Messenger messenger){
		Message m = Message.obtain();
		m.what = 2000;
		try {
			messenger.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放上一首
	 */
	public static void playPreview(Messenger messenger){
		Message m = Message.obtain();
		m.what = 2200;
		try {
			messenger.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放下一首
	 */
	public static void playNext(Messenger messenger){
		Message m = Message.obtain();
		m.what = 2100;
		try {
			messenger.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
