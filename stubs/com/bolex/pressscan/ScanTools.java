// Stand-in for PressScan's ScanTools: decodes the QR code in an ImageView's picture with ZXing.
package com.bolex.pressscan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class ScanTools {

    public interface ScanCall {
        void getCode(String resultString);
    }

    /** Calls back with the QR code's text, or with "" when the picture holds none. */
    public static void scanCode(ImageView imageView, ScanCall call) {
        Bitmap bitmap = toBitmap(imageView);
        if (bitmap == null) {
            call.getCode("");
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            text = "";
        }
        call.getCode(text);
    }

    private static Bitmap toBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : imageView.getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : imageView.getHeight();
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
