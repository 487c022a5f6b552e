// Stand-in for the camera QR scanner activity (in no served artifact; the camera can't be had here): the camera's
// picture is the file SCAN_PICTURE = new File(getCacheDir(), "scan.png"), decoded by zxing core's QRCodeReader.
// Decoded -> RESULT_OK with extra "qr_scan_result"; no picture or no code -> RESULT_CANCELED. No layout.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class CaptureActivity extends Activity {
    public static final String SCAN_PICTURE = "scan.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        Bitmap picture = BitmapFactory.decodeFile(new File(getCacheDir(), SCAN_PICTURE).getPath());
        if (picture != null) {
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", text));
            } catch (ReaderException e) {
                // 图中没有可识别的二维码
            }
        }
        finish();
    }
}
