/*
 * Groups callback interfaces: click handlers with one method per choice, and change notices for
 * label-wide properties. Further notices cover the selected element's base properties and the ones
 * added by text, bar, rectangle, QR, date and form elements. A data-source callback and a
 * save-result callback complete the set. Each change method reports one property with its new
 * value, so an implementer can update only the matching view. No method has a default body, so an
 * implementer must provide every callback of its interface.
 */
package com.draterel.leiden.myinterface;

import android.graphics.Bitmap;

import com.draterel.leiden.controller.model.XlsModel;

public interface Interfaces {
    /**
     * One method per kind of element that can be added; none takes arguments.
     */
    public interface ClickInstallListener{
        void clickText();
        void clickLine();
        void clickRect();
        void clickQr();
        void clickBar();
        void clickLogo();
        void clickDate();
        void clickForm();
        void clickImage();
        void clickScan();
    }

    /**
     * No action carries arguments, so any data must come from the implementer's own state.
     */
    public interface ClickLabelListener{
        void clickNew();
        void clickOpen();
        void clickCopy();
        void clickSave();
        void clickSaveAs();
        void clickUpload();
    }

    public interface ContentChangeListener{
        void contentChange(String typeName);
    }

    //标签相关属性更改Listener
    public interface LabelArrChangeListener{
        void editModelChange(int editModel);//@ComStr.EditModel
        void backBitmapChange(String bitmapPath, Bitmap bitmap);
        void whChange(int w, int h);
        /**
         * Passes the setting both as a string and as a float.
         */
        void powerChange(String power,float p);
        void mirrorModelChange(boolean isOn);
        void mirrorDireChange(int mirrorDire);
        void mirrorLengthChange(float mirrorLength);
        void isWholePrintfChange(boolean isWholePrintf);
        void colChange(int col);
        void colWMMChange(int colWMM);
        void colSerializeChange(boolean isColSerialize);
        void isSerialPrintfAfterBackChange(boolean isSerialPrintfAfterBack);
        void printfDireChange(int printfDire);
        void labelNameChange(String labelName);
        void excelChange(String excelPath, XlsModel xlsModel);
    }
    //选中元素属性的基类属性的改变Listener
    public interface LabelBaseArrChangeListener{
        /**
         * Position and size arrive together as floats in one call.
         */
        void positionChange(float x, float y, float w, float h);
        void rotateChange(int rotateInt);
        void stretchModelChange(int model);
    }
    //选中Text新加属性的改变Listener
    public interface LabelTextArrChangeListener{
        void fontTypeChange(String fontTypeName);
        /**
         * Gives the size as a float plus a prefix string; LabelBarArrChangeListener declares the
         * same signature, so one class can implement both.
         */
        void poundChange(float pound, String prefix);
        void underlineChange(boolean isOn);
        void italicsChange(boolean isOn);
        void strikeoutChange(boolean isOn);
        void boldChange(boolean isOn);
        void wordSpacingChange(float ws);
        /**
         * Reports the row spacing together with a line size value.
         */
        void rowSpacingChange(float rs, float lineSize);
        void showModelChange(int showModel);//自适应 压缩 扩展 @ComStr.ShowModel
    }
    //选中Bar新加属性的改变Listener
    public interface LabelBarArrChangeListener{
        void barTypeChange(String barTypeName);
        void showHorPositionTypeChange(int positionType);//左对齐 居中对齐 右对齐
        void showVerPositionTypeChange(int positionType);
        void poundChange(float pound, String prefix);
    }
    //选中Rect新加属性的改变Listener
    public interface LabelRectArrChangeListener{
        void rectStateChange(int rectState);//实心，空心 @ComStr.RectState
        void borderWChange(float borderWidth);
    }
    //选中Qr新加属性的改变Listener
    public interface LabelQrArrChangeListener{
        void qrTypeChange(String qrType);
    }
    //数据源属性的改变Listener
    public interface LabelDataSourceArrChangeListener{
        /**
         * Each of the three methods stands for one mode, so the method that is called tells which
         * mode is now active.
         */
        void dataSourceProgressiveModel(String name);
        void dateSourceNoModel();
        void dataSourceExcelModel(String excelPath);
    }
    //选中DateTime新加属性的改变Listener
    public interface LabelDateArrChangeListener{
        void printfIsUpdateTimeChange(boolean isUpdateTime);
        /**
         * Gives no value, only the notice that the format changed.
         */
        void totalFormatChange();
    }
    //选中TextTable新加属性的改变Listener
    public interface LabelFormArrChangeListener{
        void rowChange(int row);
        void colChange(int col);
    }
    /**
     * Reports the outcome of a save, with no detail on either path.
     */
    public interface SaveLabelListener{
        void saveSuccess();
        void saveFail();
    }
}
