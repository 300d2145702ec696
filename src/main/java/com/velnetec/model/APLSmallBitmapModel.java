package com.velnetec.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * One bitmap block on a label: position and size (millimetres until changeReal turns them into
 * dots), its own turn in degrees about rotatePoint (the block's centre when null).
 */
public class APLSmallBitmapModel {
    private Bitmap bitmap;
    private int WD;
    private int HT;
    private int X;
    private int Y;
    private int rotate = Rotate.ZERO_ANGLE;
    private PointF rotatePoint;
    private int threshold;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWD() {
        return WD;
    }

    public void setWD(int WD) {
        this.WD = WD;
    }

    public int getHT() {
        return HT;
    }

    public void setHT(int HT) {
        this.HT = HT;
    }

    public int getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        Y = y;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public PointF getRotatePoint() {
        return rotatePoint;
    }

    public void setRotatePoint(PointF rotatePoint) {
        this.rotatePoint = rotatePoint;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Scales position, size and pivot by k, e.g. 8 dots per mm.
     */
    public void changeReal(float k) {
        X = (int) (X * k);
        Y = (int) (Y * k);
        WD = (int) (WD * k);
        HT = (int) (HT * k);
        if (rotatePoint != null) {
            rotatePoint.x *= k;
            rotatePoint.y *= k;
        }
    }

    /**
     * Shifts the block and its pivot right by xMM.
     */
    public void move(int xMM) {
        X += xMM;
        if (rotatePoint != null) {
            rotatePoint.x += xMM;
        }
    }

    public static class Rotate {
        public static final int ZERO_ANGLE = 0;
        public static final int NINETY_ANGLE = 90;
        public static final int ONE_HUNDRED_EIGHTY = 180;
        public static final int TOW_HUNDRED_SEVENTY = 270;
    }
}
