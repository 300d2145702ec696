/*
 * A compound view that shows a title and a content text between two tap areas, one for "less" and
 * one for "add". The caller wires up the whole view in one of two ways. One opens an input dialog
 * that accepts only float text. The other opens a list dialog built from Model entries. Both
 * report the result through the listener interfaces declared at the end. addInputShowData and
 * addListShowData both call setOnClickListener on this view, so the one called last sets the tap
 * action. The less and add areas keep separate listeners.
 */
package com.draterel.leiden.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.MyUtils;

import java.util.List;

public class BannersSelectView extends FrameLayout {
    Context context;
    View rl_less;
    View rl_add;
    TextView tv_content;
    TextView tv_title;
    public BannersSelectView(Context context) {
        this(context, null);
    }

    public BannersSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannersSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // attachToRoot is true, so the inflated children become children of this FrameLayout, and
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.banners_select_view, this, true);
        rl_less = findViewById(R.id.rl_less);
        rl_add = findViewById(R.id.rl_add);
        tv_content = findViewById(R.id.tv_content);
        tv_title = findViewById(R.id.tv_title);
        // The content text starts as the "not synchronized" string until changeData replaces it.
        tv_content.setText(context.getString(R.string.not_synchronized));
    }

    /**
     *
     * @param inputType            Input type, InputType.TYPE_CLASS_NUMBER, etc.
     * @param content              Default content, null is allowed.
     * @param listener             Callback with results.
     */
    public void addInputShowData(final int inputType, String content, final BannersOnInputCallBackListener listener) {
        // A one-element array lets the click listener change the captured default. When content is
        // null, the first tap copies the text shown at that moment and keeps it for every later
        // tap, so later changeData calls no longer change the dialog's default.
        final String[] finalContent = {content};
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalContent[0] ==null){
                    finalContent[0] = tv_content.getText().toString();
                }
                DialogUtils.showInputDialog(context.getString(R.string.please_input), finalContent[0], inputType, new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String content) {
                        // Text that is not a float returns false, and the listener is not called.
                        // Only text that passes this check reaches Float.parseFloat.
                        if (!MyUtils.isFloat(content)) {
                            return false;
                        }
                        if(listener!=null){
                            // The view itself is passed along, so one listener can tell apart
                            // several BannersSelectView instances.
                            listener.call(BannersSelectView.this, Float.parseFloat(content));
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     *
     * @param models               List of options.
     * @param listener             Callback with results.
     */
    public void addListShowData(final List<Model> models, final BannersOnListCallBackListener listener){
        // With a null or empty list, no click listener is installed, and any earlier listener on
        // the view stays as it was.
        if(models ==null || models.size() == 0){
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are rebuilt from the models on every tap, so setContent changes show
                // on the next tap. Index i in the dialog maps to position i in models.
                String[] dataArr = new String[models.size()];
                for (int i = 0; i < models.size(); i++) {
                    dataArr[i] = models.get(i).content;
                }
                DialogUtils.showListDialog(dataArr, new DialogUtils.ClickIndexCallBackListener() {
                    @Override
                    public boolean callBack(int index) {
                        if(listener!=null){
                            listener.call(models.get(index));
                        }
                        return true;
                    }
                });
            }
        });
    }

    public void changeTitle(String title){
        tv_title.setText(title);
    }

    public void changeData(String data){
        this.tv_content.setText(data);
    }

    public void setLessOnClickListener(final BannersOnClickListener onClickListener){
        // A null listener is ignored, and the less area keeps whatever listener it had.
        // setAddOnClickListener below behaves the same way for the add area.
        if(onClickListener == null){
            return;
        }
        rl_less.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.click(BannersSelectView.this, v);
            }
        });
    }

    public void setAddOnClickListener(final BannersOnClickListener onClickListener){
        if(onClickListener == null){
            return;
        }
        rl_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.click(BannersSelectView.this, v);
            }
        });
    }

    /**
     * One list option: content is the text shown in the dialog, and value is a float carried along
     * for the caller.
     */
    public static class Model {
        String content;
        float value;

        public Model(String content, float value) {
            this.content = content;
            this.value = value;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    /**
     * Receives the view that was tapped and the parsed float from the input dialog.
     */
    public interface BannersOnInputCallBackListener {
        void call(View bannersView, float content);
    }

    public interface BannersOnListCallBackListener {
        void call(Model model);
    }

    public interface BannersOnClickListener {
        void click(View bannersView, View v);
    }
}
