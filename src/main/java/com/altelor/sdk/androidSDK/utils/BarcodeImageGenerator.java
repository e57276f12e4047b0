package com.altelor.sdk.androidSDK.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Locale;

/**
 * Draws a coupon's code as a barcode (zxing) for BarCodeActivity.
 */
public class BarcodeImageGenerator {

    /**
     * @param type the coupon's code type as zxing names it ("QR_CODE", "CODE_128", "UPC-A" ...);
     *             an unknown or missing type draws a QR code
     * @return the barcode, 80% of the screen wide (a quarter of that high for one-dimensional
     * codes), or null when the data cannot be encoded in that format
     */
    public static Bitmap generateBarcodeBitmap(Context context, String data, String type) {
        BarcodeFormat format = BarcodeFormat.QR_CODE;
        if (type != null) {
            try {
                format = BarcodeFormat.valueOf(type.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_'));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.AZTEC;
        int height = square ? width : width / 4;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(data, format, width, height);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
