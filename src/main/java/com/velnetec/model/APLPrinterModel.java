/*
 * Gathers what one label print needs: size, direction, copy count, a scale factor and an ordered
 * list of APLSmallBitmapModel blocks. It only stores values; it checks no ranges and changes none
 * of the blocks.
 */
package com.velnetec.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One label to print: its size in dots, print direction in degrees, copies, and the bitmap
 * blocks on it.
 */
public class APLPrinterModel {
    private int labelW;
    private int labelH;
    /**
     * Starts at ZERO_ANGLE; the setter accepts any int, not only the four DirectionAngle values.
     */
    private int printfDirection = DirectionAngle.ZERO_ANGLE;
    private int number;
    private float MM_TO_PX;
    /**
     * Blocks keep the order in which they were added.
     */
    private List<APLSmallBitmapModel> aplSmallBitmapModels = new ArrayList<>();

    public int getLabelW() {
        return labelW;
    }

    public void setLabelW(int labelW) {
        this.labelW = labelW;
    }

    public int getLabelH() {
        return labelH;
    }

    public void setLabelH(int labelH) {
        this.labelH = labelH;
    }

    public int getPrintfDirection() {
        return printfDirection;
    }

    public void setPrintfDirection(int printfDirection) {
        this.printfDirection = printfDirection;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setMM_TO_PX(float MM_TO_PX) {
        this.MM_TO_PX = MM_TO_PX;
    }

    public void addAPLSmallBitmapModel(APLSmallBitmapModel aplSmallBitmapModel) {
        aplSmallBitmapModels.add(aplSmallBitmapModel);
    }

    public void addAllAPLSmallBitmapModel(List<APLSmallBitmapModel> models) {
        aplSmallBitmapModels.addAll(models);
    }

    /**
     * The list itself, not a copy.
     */
    public List<APLSmallBitmapModel> getAplSmallBitmapModels() {
        return aplSmallBitmapModels;
    }

    /**
     * Names for the four right-angle directions; printfDirection holds the degree value itself,
     * e.g. 90, not an index.
     */
    public static class DirectionAngle {
        public static final int ZERO_ANGLE = 0;
        public static final int NINETY_ANGLE = 90;
        public static final int ONE_HUNDRED_EIGHTY = 180;
        public static final int TOW_HUNDRED_SEVENTY = 270;
    }
}
