/*
 * Decodes QR text from a camera preview frame using only its luminance plane. The first
 * width*height bytes are wrapped, uncropped and unmirrored, as a ZXing luminance source, then
 * binarized and read by QRCodeReader with shared hints. The hints limit the search to QR codes,
 * ask for the slower, harder search and read the text as UTF-8. Bad arguments and failed reads
 * both give null.
 */
package www.zhihuatemple.com.utils.zxing.activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 从相机预览帧（NV21/YUV，前 width*height 字节为亮度）中解码二维码
 */
public class QRDecoder {
    /**
     * Filled once in the static block below and only read after that, so every call shares it.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * @return 二维码文本；帧中没有可识别的二维码时返回 null
     */
    public static String decode(byte[] yuv, int width, int height) {
        // Rejects frames too short for the luminance plane. A 640x480 frame needs at least 307200
        // bytes; a full NV21 frame of width*height*3/2 bytes passes.
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) return null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
