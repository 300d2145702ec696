/*
 * TextView that keeps its text on one line and cuts off any overflow at the end with an ellipsis.
 * This is set once in the shared three-argument constructor, so every creation path gets it.
 */
package com.draterel.leiden.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SingleLineOmissionTextView extends AppCompatTextView {

    public SingleLineOmissionTextView(Context context) {
        this(context, null);
    }

    public SingleLineOmissionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineOmissionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
    }

}
