/*
 * Small drawing helpers: text height from a paint, turning a point about another, and picking the
 * larger magnitude.
 */
package com.draterel.leiden.controller.utils;

import android.graphics.Paint;
import android.graphics.PointF;

public class Utils {
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Turns movePoint clockwise on screen by da degrees about downPoint, changing and returning
     * it: down (0,0), move (10,0), da 90 gives (0,10).
     */
    public static PointF getRotatePointF(PointF downPoint, PointF movePoint, double da) {
        float x, y;
        //得到两个坐标的偏移量
        x = movePoint.x - downPoint.x;
        y = downPoint.y - movePoint.y;
        //移动后的坐标
        float x1 = 0;
        float y1 = 0;
        //得到旋转 d 度后的坐标
        double d = (360 - da) * Math.PI / 180;

        x1 = (float) (x * Math.cos(d) - y * Math.sin(d) + x1);
        y1 = (float) (x * Math.sin(d) + y * Math.cos(d) + y1);
        movePoint.x = downPoint.x + x1;
        movePoint.y = downPoint.y - y1;
        return movePoint;

    }
    public static float maxAsAbs(float a,float b){
        if (Math.abs(a)>Math.abs(b)){
            return a;
        }
        return b;
    }
}
