/*
 * Reads a whole asset file through the application instance's AssetManager and returns its text
 * decoded as UTF-8, or an empty string when opening or reading fails.
 */
package www.zhihuatemple.com.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import www.zhihuatemple.com.App;

/**
 * 读取 assets 中的文件
 */
public class AndroidUtil {

    /**
     * @return assets 中该文件的全部文字（UTF-8）；读不到时为空串
     */
    public static String getAssetsContents(String assetFileName) {
        InputStream in = null;
        try {
            in = App.getInstance().getAssets().open(assetFileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so files of any length are read in
            // full.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored so it
            // cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
