/*
 * Two static helpers that share no state: a short toast, and a copy of a bitmap with rounded
 * corners, made by painting the source as a shader into a rounded rectangle.
 */
package com.torvato.sdk.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The bitmap with its corners rounded to the given radius in pixels.
     */
    public static Bitmap createRoundConerImage(Bitmap source, int radius) {
        // A new ARGB_8888 bitmap starts fully transparent, so the corners that the rounded
        // rectangle leaves out stay see-through. The result keeps the source's width and height.
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return target;
    }
}
