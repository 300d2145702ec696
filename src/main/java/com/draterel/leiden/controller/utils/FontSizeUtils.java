/*
 * Keeps a ladder of sixteen font sizes in points, from 42 down to 5, and converts between a slider
 * index, a point value and its text label. init fills one list and two maps that must stay in
 * step: the list fixes index order, one map turns a label into its float and the other turns a
 * float back into its label. Every lookup reads this static state, so init must run first; only
 * the pixel conversion needs none of it.
 */
package com.draterel.leiden.controller.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontSizeUtils {
    private static Map<String,Float> fontSizeMap=new HashMap<>();
    private static Map<Float,String> fontSizeDescMap=new HashMap<>();

    /**
     * Labels in descending size order; a label's position is the index, so index 0 is 42 and index
     * 15 is 5.
     */
    private static List<String> fontSizeDesc=new ArrayList<>();
    public static String getFontSizeString(float pound){
        return fontSizeDescMap.get(pound);
    }
    /**
     * Goes from index to label to value; before init, or for an index outside 0 to getMaxIndex,
     * the list lookup throws.
     */
    public static float getPoundByIndex(int index){
        String desc=fontSizeDesc.get(index);
        return fontSizeMap.get(desc);
    }
    /**
     * Returns -1 before init. Each init call appends all sixteen labels again, so a second call
     * makes this 31 while the maps stay the same.
     */
    public static int getMaxIndex(){
        return fontSizeDesc.size()-1;
    }

    public static void init(Context context) {
        fontSizeDesc.add("42");
        fontSizeDesc.add("36");
        fontSizeDesc.add("26");
        fontSizeDesc.add("24");
        fontSizeDesc.add("22");
        fontSizeDesc.add("18");
        fontSizeDesc.add("16");
        fontSizeDesc.add("15");
        fontSizeDesc.add("14");
        fontSizeDesc.add("12");
        fontSizeDesc.add("10.5");
        fontSizeDesc.add("9");
        fontSizeDesc.add("7.5");
        fontSizeDesc.add("6.5");
        fontSizeDesc.add("5.5");
        fontSizeDesc.add("5");

        fontSizeMap.put(fontSizeDesc.get(0),42F);
        fontSizeMap.put(fontSizeDesc.get(1),36F);
        fontSizeMap.put(fontSizeDesc.get(2),26F);
        fontSizeMap.put(fontSizeDesc.get(3),24F);
        fontSizeMap.put(fontSizeDesc.get(4),22F);
        fontSizeMap.put(fontSizeDesc.get(5),18F);
        fontSizeMap.put(fontSizeDesc.get(6),16F);
        fontSizeMap.put(fontSizeDesc.get(7),15F);
        fontSizeMap.put(fontSizeDesc.get(8),14F);
        fontSizeMap.put(fontSizeDesc.get(9),12F);
        fontSizeMap.put(fontSizeDesc.get(10),10.5F);
        fontSizeMap.put(fontSizeDesc.get(11),9F);
        fontSizeMap.put(fontSizeDesc.get(12),7.5F);
        fontSizeMap.put(fontSizeDesc.get(13),6.5F);
        fontSizeMap.put(fontSizeDesc.get(14),5.5F);
        fontSizeMap.put(fontSizeDesc.get(15),5F);



        fontSizeDescMap.put(42F,fontSizeDesc.get(0));
        fontSizeDescMap.put(36F,fontSizeDesc.get(1));
        fontSizeDescMap.put(26F,fontSizeDesc.get(2));
        fontSizeDescMap.put(24F,fontSizeDesc.get(3));
        fontSizeDescMap.put(22F,fontSizeDesc.get(4));
        fontSizeDescMap.put(18F,fontSizeDesc.get(5));
        fontSizeDescMap.put(16F,fontSizeDesc.get(6));
        fontSizeDescMap.put(15F,fontSizeDesc.get(7));
        fontSizeDescMap.put(14F,fontSizeDesc.get(8));
        fontSizeDescMap.put(12F,fontSizeDesc.get(9));
        fontSizeDescMap.put(10.5F,fontSizeDesc.get(10));
        fontSizeDescMap.put(9F,fontSizeDesc.get(11));
        fontSizeDescMap.put(7.5F,fontSizeDesc.get(12));
        fontSizeDescMap.put(6.5F,fontSizeDesc.get(13));
        fontSizeDescMap.put(5.5F,fontSizeDesc.get(14));
        fontSizeDescMap.put(5F,fontSizeDesc.get(15));
    }


    /**
     * The map lookup needs exact Float equality: 10.5 finds label "10.5" and returns 10, while a
     * size not on the ladder, such as 11, gives a null label that matches nothing and falls back
     * to index 14.
     */
    public static int getIndexByPound(float pound) {
        String desc = fontSizeDescMap.get(pound);
        for (int i = 0; i < fontSizeDesc.size(); i++) {
            String s = fontSizeDesc.get(i);
            if (s.equals(desc)){
                return i;
            }
        }
        return getBarDefaultIndex();
    }

    /**
     * Index 14 is the label "5.5"; getDefaultIndex's 11 is "9".
     */
    public static int getBarDefaultIndex() {
        return 14;
    }
    public static int getDefaultIndex() {
        return 11;
    }
    //磅转像素
    public static int getFontSizePxByPound(float scale,float pound){
        // The product is truncated toward zero: 12 points at scale 2 gives 12 × 0.35146 × 2 =
        // 8.435, so 8 pixels.
        return (int) (pound*0.35146f*scale);
    }

}
