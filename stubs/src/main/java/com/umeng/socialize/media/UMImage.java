// Small working replacement of the Umeng share image for this project.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** An image at a URL, shared as a thumbnail; {@link #asBinImage()} gives its compressed bytes. */
public class UMImage {
    /** Largest thumbnail, in bytes, that asBinImage aims for. */
    private static final int MAX_BYTES = 32 * 1024;

    public enum CompressStyle {
        /** shrink the picture's size */
        SCALE,
        /** lower the encoding quality (formats without quality, like PNG, are shrunk instead) */
        QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /**
     * Downloads the image (blocking: call it off the main thread) and returns it encoded by compressFormat,
     * compressed by compressStyle to at most 32 KB where it can; null if it cannot be fetched or decoded.
     */
    public byte[] asBinImage() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                raw.write(buf, 0, n);
            }
            in.close();
            byte[] bytes = raw.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap == null ? null : compress(bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private byte[] compress(Bitmap bitmap) {
        byte[] out = encode(bitmap, 100);
        if (compressStyle == CompressStyle.QUALITY && compressFormat != Bitmap.CompressFormat.PNG) {
            for (int quality = 90; out.length > MAX_BYTES && quality >= 10; quality -= 10) {
                out = encode(bitmap, quality);
            }
        }
        while (out.length > MAX_BYTES && bitmap.getWidth() > 8 && bitmap.getHeight() > 8) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            out = encode(bitmap, 100);
        }
        return out;
    }

    private byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, out);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return url;
    }
}
