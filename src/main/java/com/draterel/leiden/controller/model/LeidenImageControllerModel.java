/*
 * Keeps an image element on a label. setBitmap stores the bitmap and sets the height from the
 * bitmap's width/height ratio at the current width. save adds the bitmap, turned into a string by
 * ImageUtils.bitmap2String, to the base JSON.
 */
package com.draterel.leiden.controller.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.draterel.leiden.R;
import com.draterel.leiden.controller.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LeidenImageControllerModel extends LeidenContentControllerModel {
    Bitmap bitmap = null;
    private float originWHRatio = 1;

    public LeidenImageControllerModel(Context context) {
        super(context.getString(R.string.image), context);
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the old image and ratio stay.
        if (bitmap == null)
            return;
        this.bitmap = bitmap;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The height follows the width to keep the aspect ratio; for example, a 400×200 bitmap
        // gives 2, so a width of 20 mm gets a height of 10 mm.
        originWHRatio = bitmapWidth / (float) bitmapHeight;
        float wMM = getwMM();
        float hMM = wMM / originWHRatio;
        changeWHMM(wMM, hMM);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void initWHMM() {
        float wMM = leidenLabelModel.getWMM() / 5;
        float hMM = wMM;
        changeWHMM(wMM, hMM);
    }


    @Override
    public JSONObject save() throws JSONException {
        JSONObject root = super.save();
        root.put("bitmap", ImageUtils.bitmap2String(bitmap));
        return root;
    }

    @Override
    public void initDataByJSON(JSONObject root) throws JSONException {
        super.initDataByJSON(root);
    }

    @Override
    public float getOriginWHRatio() {
        return originWHRatio;
    }

    @Override
    public String getSaveNameKey() {
        return "LeidenImageController";
    }
}
