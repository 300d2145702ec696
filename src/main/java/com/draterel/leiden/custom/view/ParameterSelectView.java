/*
 * Compound parameter row inflated from parameter_select_view: a title, a content text that starts
 * as the not_synchronized string, decrease and increase controls, and a default control. Tapping
 * the whole row opens either a numeric input dialog or a pick list. Which one depends on whether
 * addInputShowData or addListShowData was called last, since both install the row's single click
 * listener. Typed or picked values go only to the caller's callback. The shown text changes only
 * through changeData, and the title only through changeTitle.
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

public class ParameterSelectView extends FrameLayout {
    View rl_less, rl_add;
    View tv_default;
    TextView tv_content, tv_title;
    Context context;

    public ParameterSelectView(Context context) {
        this(context, null);
    }

    public ParameterSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParameterSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.parameter_select_view, this, true);
        rl_less = findViewById(R.id.rl_less);
        rl_add = findViewById(R.id.rl_add);
        tv_content = findViewById(R.id.tv_content);
        tv_title = findViewById(R.id.tv_title);
        tv_default = findViewById(R.id.tv_default);
        tv_content.setText(context.getString(R.string.not_synchronized));
    }

    /**
     * The one-element array lets the click handler replace the captured preset. When content is
     * null, the first click stores the text then shown, and every later click reuses that stored
     * text, even after changeData. inputType is passed to the dialog unchanged.
     */
    public void addInputShowData(int inputType, String content, ParameterOnInputCallBackListener parameterOnInputCallBackListener) {
        final String[] finalContent = {content};
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalContent[0] == null) {
                    finalContent[0] = tv_content.getText().toString();
                }
                DialogUtils.showInputDialog(context.getString(R.string.please_input), finalContent[0], inputType, new DialogUtils.InputCallBackListener() {
                    @Override
                    public boolean callBack(String content) {
                        // Empty or non-numeric text is refused and the dialog stays open.
                        if (!MyUtils.isFloat(content)) {
                            return false;
                        }
                        if (parameterOnInputCallBackListener != null) {
                            // Reached only after isFloat accepts the text, so the caller receives
                            // the parsed float, for example 12.5 from "12.5".
                            parameterOnInputCallBackListener.call(Float.parseFloat(content));
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * A null or empty list returns without touching the click listener, so any listener set
     * earlier stays. Labels are rebuilt from each model's content on every click, so models added
     * to the same list later are listed too.
     */
    public void addListShowData(List<Model> models, ParameterOnListCallBackListener parameterOnListCallBackListener) {
        if (models == null || models.size() == 0) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strings = new String[models.size()];
                for (int i = 0; i < models.size(); i++) {
                    strings[i] = models.get(i).content;
                }
                DialogUtils.showListDialog(strings, new DialogUtils.ClickIndexCallBackListener() {
                    @Override
                    public boolean callBack(int i) {
                        if (parameterOnListCallBackListener != null) {
                            // The dialog index maps straight back to the list: with models ("Low",
                            // 1) and ("High", 2), tapping the second label hands the ("High", 2)
                            // model to the caller.
                            parameterOnListCallBackListener.call(models.get(i));
                        }
                        return true;
                    }
                });
            }
        });
    }

    public void changeTitle(String title) {
        tv_title.setText(title);
    }

    public void changeData(String data) {
        tv_content.setText(data);
    }

    /**
     * Wraps the caller's listener so it gets this whole view as selectView and the tapped child as
     * v. A null listener returns early and leaves any earlier listener in place; the add and
     * default setters below follow the same rule.
     */
    public void setLessOnClickListener(ParameterOnClickListener lessOnClickListener) {
        if (lessOnClickListener == null) {
            return;
        }
        rl_less.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lessOnClickListener.click(ParameterSelectView.this, v);
            }
        });
    }

    public void setAddOnClickListener(ParameterOnClickListener addOnClickListener) {
        if (addOnClickListener == null) {
            return;
        }
        rl_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addOnClickListener.click(ParameterSelectView.this, v);
            }
        });
    }

    public void setDefaultOnClickListener(ParameterOnClickListener defaultOnClickListener) {
        if (defaultOnClickListener == null) {
            return;
        }
        tv_default.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultOnClickListener.click(ParameterSelectView.this, v);
            }
        });
    }

    public interface ParameterOnClickListener {
        void click(View selectView, View v);
    }

    public interface ParameterOnInputCallBackListener {
        void call(float value);
    }

    public interface ParameterOnListCallBackListener {
        void call(Model model);
    }

    /**
     * Pairs a label shown in the pick list with the float value handed back when that label is
     * chosen.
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
}
