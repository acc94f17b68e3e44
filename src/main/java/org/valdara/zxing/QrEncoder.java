package org.valdara.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * QR codes as bitmaps, drawn with zxing core.
 */
public class QrEncoder {

    public static class QrCodeEncoder {

        /**
         * A square code of size pixels; throws when the content can't be encoded.
         */
        public static Bitmap encode(String content, int size) throws WriterException {
            return toBitmap(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size));
        }

        /**
         * A code of width x height pixels (zxing's encode hints may be null); null when the
         * content can't be encoded.
         */
        public static Bitmap encode(String content, int width, int height, Map<EncodeHintType, ?> hints) {
            try {
                return toBitmap(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints));
            } catch (WriterException | IllegalArgumentException e) {
                return null;
            }
        }

        private static Bitmap toBitmap(BitMatrix matrix) {
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
