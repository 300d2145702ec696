/*
 * Holds shared sizes, limits and defaults for the label editor as static fields; the pixel values
 * are converted from dp once, when the class loads. Most fields are not final, so a change made by
 * one caller is seen by every other. The three handle bitmaps stay null until init runs with a
 * Context, so init must be called before any code draws them.
 */
package com.draterel.leiden.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.R;

//上下左右 最小为：24像素

public class ControllerCons {

    /**
     * 调整控件 手势像素个数
     */
    public final static int CONTROLLER_SMALL_W_H=SizeUtils.dp2px(24f);

    /**
     * 文字 编辑补白 像素个数
     */
    public final static int CONTROLLER_SMALL_HALF_W_H=SizeUtils.dp2px(12f);

    /**
     * x轴补偿
     */
    public static float dx=SizeUtils.dp2px(3f);

    /**
     * y轴补偿
     */
    public static float dy=SizeUtils.dp2px(3f);

    /***
     * 条形码最小高度
     */
    public static int  barMinH=4;


    /***
     * 条形码最小宽度
     */
    public static int  barMinW=10;


    /***
     * 二维码最小MM
     */
    public static int  qrMinMM=3;


    /***
     * 条形码生成精度
     */
    public static int  barAccuracy=1;

    /***
     * 生成条形码放大倍数
     */
    public static float  BAR_MULTIPLE=1.7f;

    /***
     * 生成条形码缩放参数
     */
    public static float  BAR_SHRINK=0.33f;


    /***
     * 默认文字内容
     */
    public static String  defaultTextContent="请输入内容";

    /***
     * 标签最大宽度 MM
     */
    public static int  labelMaxW=108;
    /***
     * 标签最大高度 MM
     */
    public static int  labelMaxH=2000;


    /***
     * 标签最大行
     */
    public static int  label_edit_max_col=4;

    /***
     *行高最大
     */
    public static int  label_edit_col_w_mm_max=5;

    /***
         * 条形码右边中心
         * 可调整大小的 barBitmap
         */
    public static  Bitmap rightSmallBitmap=null;

    /***
     * 条形码底边中心
     * 可调整大小的 barBitmap
     */
    public static  Bitmap bottomSmallBitmap=null;

    /***
     * 条形码右下角
     * 可调整大小的 barBitmap
     */
    public static  Bitmap rightBottomAngleBitmap=null;



    /*****************二维码*******************/
    /**
     * 默认二维码内容
     */
    public final static String defaultQrContent="123456";

    /**
     * 默认条形码内容
     */
    public final static String defaultBarContent="123456789";

    /**
     * 默认条形码类型
     */
    public final static String defaultBarType="CODE_128";


    /**
     * Decodes each handle drawable from the app resources; calling it again replaces all three
     * bitmaps with fresh decodes.
     */
    public static void init(Context context) {
        rightSmallBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.edit_small_right);
        bottomSmallBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.edit_small_bottom);
        // Decodes the same right-edge drawable as rightSmallBitmap, but as a separate bitmap, so
        // the rotation below leaves rightSmallBitmap unchanged.
        rightBottomAngleBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.edit_small_right);
        // Turns it 45 degrees about its top-left corner (pivot 0,0) to form the corner handle; the
        // result replaces the unrotated decode.
        rightBottomAngleBitmap= ImageUtils.rotate(rightBottomAngleBitmap,45,0,0);
    }
}
