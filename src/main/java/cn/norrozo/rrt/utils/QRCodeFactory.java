/*
 * Encodes the text with ZXing's QR writer at high error correction and a one-module margin, then
 * paints each module opaque black or white into a square ARGB bitmap. If a logo is given, it is
 * stretched into the centre fifth of the bitmap.
 */
package cn.norrozo.rrt.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code bitmaps with a logo drawn in the middle (high error correction keeps them readable).
 */
public class QRCodeFactory {

    private static final int DEFAULT_SIZE = 400;

    public static Bitmap createCode(String content, Bitmap logo) {
        return createCode(DEFAULT_SIZE, content, logo);
    }

    public static Bitmap createCode(int size, String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The margin is counted in modules, not pixels, so 1 leaves a narrow quiet zone.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer scales the modules up to the requested size. Content it cannot encode
            // throws WriterException, which becomes a null result.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The matrix is indexed x then y, while the pixel array is filled row by row.
                pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        if (logo != null) {
            // At 400 px the logo is 80 px square, drawn from 160 to 240 on both axes. Level H lets
            // readers recover about 30% of damaged codewords, which covers the hidden modules.
            int logoSize = size / 5;
            int left = (size - logoSize) / 2;
            // A null source rect stretches the whole logo into the target square.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
        }
        return bitmap;
    }
}
