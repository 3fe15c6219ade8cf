/*
 * Renders text as a black-and-white QR bitmap with ZXing, can paste a logo scaled to a quarter of
 * the code's width into its center, and writes the result to a file. createQrCode calls
 * encodeQrToFile with a fixed temp path in the cache, decodes that file back into a Bitmap and
 * deletes it. encodeQrToFile builds the module matrix, turns it into pixels, then goes through
 * overlayBitmap and compressToFile.
 */
package com.ellelor.findme.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.ellelor.findme.repo.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码
 */

public class QrCodeUtils {
    /**
     * Returns null for a missing or zero-sized base, and returns the base unchanged for a missing
     * or zero-sized logo; otherwise it draws both onto a new bitmap the size of the base.
     */
    private static Bitmap overlayBitmap(Bitmap origin, Bitmap overlay) {
        if (origin == null) {
            return null;
        }
        if (overlay == null) {
            return origin;
        }
        int srcWidth = origin.getWidth();
        int srcHeight = origin.getHeight();
        int overlayWidth = overlay.getWidth();
        int overlayHeight = overlay.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (overlayWidth == 0 || overlayHeight == 0) {
            return origin;
        }

        // This factor makes the logo one quarter of the base width, and the height scales by the
        // same factor. For a 310 px code and a 200 px logo, rate = 310 / 4 / 200 = 0.3875, so the
        // logo is drawn 77.5 px wide.
        float rate = srcWidth * 1.0f / 4 / overlayWidth;

        Bitmap result = null;
        Bitmap b = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(b);
            canvas.drawBitmap(origin, 0, 0, null);
            // The canvas scales around its center, and the logo is placed where it would be
            // centered unscaled, so it stays centered: the left edge at 55 maps to 155 + 0.3875 ×
            // (55 − 155) = 116.25.
            canvas.scale(rate, rate, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(overlay, (srcWidth - overlayWidth) / 2, (srcHeight - overlayHeight) / 2, null);
            canvas.save();
            canvas.restore();
            result = b;
        } catch (Exception e) {
            e.getStackTrace();
        }

        return result;
    }

    @Nullable
    public static Bitmap createQrCode(String content, Bitmap logoBm) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        String path = StorageUtils2.getCacheFile(AppSession.getAppContext(), AppSession.getAppContext()
                .getPackageName() + "/share").getAbsolutePath();

        // The code is always 310 by 310 px. Any failure to encode or write gives null.
        if (encodeQrToFile(content, 310, 310, logoBm, path + "/tmpQR.png")) {
            Bitmap bm = BitmapFactory.decodeFile(path + "/tmpQR.png");
            deleteFile(path+"/tmpQR.png");
            return bm;
        } else {
            return null;
        }
    }

    private static void deleteFile(String fileUrl){
        File file = new File(fileUrl);
        if(file.isFile() && file.exists()){
            file.delete();
        }
    }

    /**
     * The stream is closed even if compress throws, and a false from compress is passed back to
     * the caller.
     */
    private static boolean compressToFile(Bitmap bm, String filePath) throws IOException {
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            return bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    public static boolean encodeQrToFile(String str, int im_w, int im_h, Bitmap logoBm, String filePath) {
        try {
            Map<EncodeHintType, Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M); // M 支持 15%
            hst.put(EncodeHintType.MARGIN, 0);
            BitMatrix bmx = null;
            try {
                bmx = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, im_w, im_h, hst);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            if (bmx == null) {
                return false;
            }
            int[] pixs = new int[im_w * im_h];

            // The outer loop walks rows and the inner loop columns. BitMatrix.get takes (column,
            // row) and the array is row-major, so row x, column y goes to x * im_w + y. Set
            // modules become opaque black and all others opaque white.
            for (int x = 0; x < im_h; x++) {
                for (int y = 0; y < im_w; y++) {
                    if (bmx.get(y, x)) {
                        pixs[x * im_w + y] = 0xFF000000;
                    } else {
                        pixs[x * im_w + y] = 0xFFFFFFFF;
                    }
                }
            }

            Bitmap bmap = Bitmap.createBitmap(im_w, im_h, Bitmap.Config.ARGB_8888);
            bmap.setPixels(pixs, 0, im_w, 0, 0, im_w, im_h);

            if (logoBm != null) {

                Bitmap qrBitmap = overlayBitmap(bmap, logoBm);
                // A null overlay counts as failure, and nothing is written.
                return qrBitmap != null && compressToFile(qrBitmap, filePath);

            } else {
                return compressToFile(bmap, filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
