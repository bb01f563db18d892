/*
 * Static bitmap helpers for photos. Rotation and halving go through a Matrix in
 * Bitmap.createBitmap. The watermark and text helpers draw on a mutable ARGB_8888 copy, so the
 * source bitmap is left as it was. bitmapToBase64 turns a finished bitmap into JPEG Base64 text.
 */
package com.prinoto.ehrapp.plus.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import com.prinoto.ehrapp.plus.BaiDuMapActivity;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理: 旋转、缩小、水印、文字、圆角和Base64
 */
public class ImageUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // This adds 1 before truncating to int. At density 1.5, 10dp gives 16.0 and so 16; at
        // density 2 it gives 21.
        return (int) (dpValue * scale + 1.0f);
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result takes the rotated bounds, so at 90 degrees width and height swap. The true
        // argument turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩小图片(宽高各一半), 用于上传
     */
    public static Bitmap getsamilimage(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        // A 1000x800 photo comes back as 500x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 在图片左上角画水印图; 水印在图片上所占的比例与它在屏幕(宽screenWidth)上相同
     */
    public static Bitmap WaterMask(int screenWidth, Bitmap src, Bitmap mark) {
        Bitmap output = src.copy(Bitmap.Config.ARGB_8888, true);
        if (mark != null) {
            Canvas canvas = new Canvas(output);
            // The scale maps screen pixels onto the photo. With a screen 1080 wide and a photo
            // 2160 wide the scale is 2, so a 100x50 mark is drawn at 200x100. A non-positive
            // screenWidth leaves the mark at its own size.
            float scale = screenWidth > 0 ? output.getWidth() * 1f / screenWidth : 1f;
            Rect dst = new Rect(0, 0, Math.round(mark.getWidth() * scale), Math.round(mark.getHeight() * scale));
            canvas.drawBitmap(mark, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return output;
    }

    /**
     * 在左上角写一行字, 字号和位置(x, y为文字左上角)都以dp计; text为null时不写
     */
    public static Bitmap drawTextToLeftTop(Context context, Bitmap bitmap, String text, int size, int color, int x, int y) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(dp2px(context, size));
            Canvas canvas = new Canvas(output);
            // ascent is negative, so subtracting it moves the baseline down and puts the top of
            // the text at y.
            canvas.drawText(text, dp2px(context, x), dp2px(context, y) - paint.ascent(), paint);
        }
        return output;
    }

    /**
     * 图片转为JPEG的Base64文本
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most JPEG detail. NO_WRAP makes the Base64 a single line with no
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 圆角图, 与打卡界面的做法相同
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int width, int height, int cornerRadius, int borderWidth) {
        return BaiDuMapActivity.getRoundBitmapByShader(bitmap, width, height, cornerRadius, borderWidth);
    }
}
