/*
 * Turns bitmaps into other forms: rescaled and rotated copies, Base64 PNG text and back, view
 * snapshots, PNG files, copies with one uniform transparency, and packed one-bit rows for
 * printing. The methods share no state beyond the log tag; getViewString chains a snapshot into
 * the Base64 encoder, and both print converters pack eight pixels per byte, leftmost pixel in the
 * highest bit.
 */
package com.draterel.leiden.controller.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放处理
 *
 */
public class ImageUtils {
    private static String TAG = "ImageManager";
    /**
     * 按比例缩放图片
     *
     *
     * @param reWidth  new width
     * @param reHeight new height
     * @return new picture
     */
    public Bitmap resetBitmapSize(float reWidth, float reHeight, Bitmap bitmap, int angel) {
        int srcBmpWidth = bitmap.getWidth();
        int srcBmpHeight = bitmap.getHeight();
        float scaleWidth = reWidth / srcBmpWidth;  //按固定大小缩放
        float scaleHeight = reHeight / srcBmpHeight;
        angel = angel % 360;
        // The turned picture's width comes from the source height, so the scales swap: a 200×100
        // source with target 50×100 at 90 degrees is scaled by 1 across and 0.25 down, giving
        // 100×50. The test follows % 360, so 450 counts as 90, but -90 stays -90 and is not
        // swapped.
        if (angel == 90 || angel == 270) {
            float temp = scaleWidth ;
            scaleWidth = scaleHeight;
            scaleHeight = temp;
        }
        Matrix matrix = new Matrix();
        if (angel != 0) {
            matrix.setRotate(angel, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    public static Bitmap string2Bitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            // Yields null when the text is not valid Base64 or the bytes are not a decodable
            // image; every Throwable is caught, including out-of-memory errors.
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bitmap;
    }

    public static String bitmap2String(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so string2Bitmap gives back the same
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 对xml中的图片进行缩放
     *
     * @param res
     * @param id
     * @return
     */
    public Bitmap decodeResource(Resources res, int id) {
        TypedValue value = new TypedValue();
        res.getValue(id, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Targeting the resource's own density stops the decoder rescaling to the screen density,
        // so the bitmap keeps the file's pixel size.
        opts.inTargetDensity = value.density;

        return BitmapFactory.decodeResource(res, id, opts);
    }

    // 返回一个view 的image图片的字符串编码
    public String getViewString(View view) {
        Bitmap bitmap = getBitmapByView(view, true);
        return bitmap2String(bitmap);
    }

    /**
     * 对视图进行截图
     *
     * @param view
     * @return
     */
    public static Bitmap getBitmapByView(View view) {
        return getBitmapByView(view, false);
    }

    /**
     * 对视图进行截图
     *
     * @param view
     * @param isShowBackground
     * @return
     */
    public static Bitmap getBitmapByView(View view, boolean isShowBackground) {
        // The view must already be laid out, since a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw does not apply the view's own turn, so the picture is turned here as on screen.
        canvas.rotate(view.getRotation(), view.getWidth() / 2f, view.getHeight() / 2f);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存Bitmap
     *
     * @param context  上下文环境
     * @param bitmap   bitmap
     * @param picName  图片名称
     * @param fileName 保存目录
     * @return
     */
    public static String saveBitmap(Context context, Bitmap bitmap,
                                    String picName, String fileName, boolean isShowTip) {
        // fileName is the directory and picName the file inside it; any existing file is deleted
        // first.
        File file = new File(fileName, picName);

        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out;

        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Log.i(TAG, "\u5df2\u7ecf\u4fdd\u5b58");

            // Only when asked is a copy also added to the media store and a scan broadcast sent
            // for the saved path.
            if (isShowTip) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), picName, null);
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + file.getAbsolutePath())));

            }
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 制作透明色图片
     *
     * @param oldBitmap
     * @param alpha
     * @return
     */
    public Bitmap getTransparentBitmap(Bitmap oldBitmap, int alpha) {
        int oldBitmapSize = oldBitmap.getWidth() * oldBitmap.getHeight();

        int[] pixs = new int[oldBitmapSize];

        oldBitmap.getPixels(pixs, 0, oldBitmap.getWidth(), 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());

        // alpha is a percentage: 50 gives 50 × 255 / 100 = 127. Each pixel's alpha byte is
        // replaced, not multiplied, so pixels that were transparent become visible at that level.
        int alphaValue = alpha * 255 / 100;

        for (int i = 0; i < oldBitmapSize; i++) {
            pixs[i] = alphaValue << 24 | (pixs[i] & 0x00ffffff);
        }

        return Bitmap.createBitmap(pixs, oldBitmap.getWidth(), oldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * 获得打印 bitmap的byte数组
     *
     * @param bit
     * @param threshhold
     * @return
     */
    public static byte[] convertToBMW(Bitmap bit, int threshhold) {
        // Any threshold outside 1 to 254 falls back to 128.
        if (threshhold <= 0 || threshhold >= 255) {
            threshhold = 128;
        }

        int width = bit.getWidth();
        int height = bit.getHeight();
        // Whole bytes only: width 385 gives 48 bytes per row and the last column is never read.
        int widthByte = width / 8;

        byte[] buffer = new byte[widthByte * height];
        int[] oneBit = new int[8];
        byte zeroByte;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < widthByte; j++) {
                for (int k = 0; k < 8; k++) {

                    int color = bit.getPixel(j * 8 + k, i);

                    int r = (color & 0x00FF0000) >> 16;
                    int g = (color & 0x0000FF00) >> 8;
                    int b = color & 0x000000FF;
                    // Luma weights, alpha ignored: (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124,
                    // at or below 128, so bit 0; dark pixels give 0 and light ones 1.
                    int gray = (int) ((float) r * 0.299 + (float) g * 0.587 + (float) b * 0.114);
                    oneBit[k] = gray <= threshhold ? 0 : 1;
                }

                // Pixel k goes to bit 7 − k; eight light pixels make 255, stored as byte -1.
                zeroByte = (byte) (oneBit[0] * 128 + oneBit[1] * 64 + oneBit[2]
                        * 32 + oneBit[3] * 16 + oneBit[4] * 8 + oneBit[5] * 4
                        + oneBit[6] * 2 + oneBit[7]);

                buffer[widthByte * i + j] = zeroByte;

            }

        }
        return buffer;

    }

    /**
     * width counts bytes, not pixels: each row reads width × 8 columns, so a narrower or shorter
     * bitmap makes getPixel throw.
     */
    public static byte[] bitmap2PrinterBytes(Bitmap bitmap, int width,
                                             int height, int scaleWidth) {

        StringBuffer bf = new StringBuffer("");
        byte zeroByte;
        byte[] src = new byte[width * height];

        byte[] buffer = new byte[width];

        int[] onebit = new int[8];

        int i = 0;
        for (int y = 0; y < height; y++) {

            for (int j = 0; j < width; j++) {
                for (int k = 0; k < 8; k++) {

                    // Only exact opaque white, which is -1 as an int, gives 1; nearly white or
                    // translucent white gives 0.
                    if (bitmap.getPixel(j * 8 + k, y) == -1) {// 白色像素记为1
                        onebit[k] = 1;
                    } else {

                        onebit[k] = 0;
                    }

                }

                zeroByte = (byte) (onebit[0] * 128 + onebit[1] * 64 + onebit[2]
                        * 32 + onebit[3] * 16 + onebit[4] * 8 + onebit[5] * 4
                        + onebit[6] * 2 + onebit[7]);
                buffer[j] = zeroByte;

            }

            // Rows are copied one after another, so src is row-major with width bytes per row, the
            // same layout as convertToBMW.
            for (int z = 0; z < width; z++) {
                src[i] = buffer[z];

                bf.append(src[i]);
                i++;
            }

        }
        return src;
    }
}
