/*
 * Four-column grid of label file options: new, open, save, save as and copy, plus upload when
 * Cons.isShowUpload is true. Each tap forwards to the matching method of the listener set with
 * setClickLabelListener, and does nothing while that listener is null.
 */
package com.draterel.leiden.custom.view.edit;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.draterel.leiden.R;
import com.draterel.leiden.model.EditOptModel;
import com.draterel.leiden.myinterface.Interfaces;
import com.draterel.leiden.utils.Cons;

import java.util.ArrayList;
import java.util.List;

public class LabelRecyclerView extends EditBaseRecyclerView {

    /**
     * Null during initEditOptModels, which runs from the base constructor; the option handlers
     * read it only when tapped.
     */
    private Interfaces.ClickLabelListener clickLabelListener;

    /**
     * Only this constructor is offered, so the grid is built in code rather than inflated from
     * layout XML.
     */
    public LabelRecyclerView(@NonNull Context context) {
        super(context);
    }

    public void setClickLabelListener(Interfaces.ClickLabelListener clickLabelListener) {
        this.clickLabelListener = clickLabelListener;
    }

    @Override
    public List<EditOptModel> initEditOptModels() {
        // Order here is grid order: new is index 0, copy index 4, and upload index 5 when present.
        List<EditOptModel> editOptModels = new ArrayList<>();
        Context context = getContext();
        editOptModels.add(new EditOptModel(context.getString(R.string.new_label), R.drawable.edit_label_new) {
            @Override
            public void click(View v, int position) {
                if (clickLabelListener != null) {
                    clickLabelListener.clickNew();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.open), R.drawable.edit_label_open) {
            @Override
            public void click(View v, int position) {
                if (clickLabelListener != null) {
                    clickLabelListener.clickOpen();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.save), R.drawable.edit_label_save) {
            @Override
            public void click(View v, int position) {
                if (clickLabelListener != null) {
                    clickLabelListener.clickSave();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.save_as), R.drawable.edit_label_save_as) {
            @Override
            public void click(View v, int position) {
                if (clickLabelListener != null) {
                    clickLabelListener.clickSaveAs();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.copy), R.drawable.edit_label_copy) {
            @Override
            public void click(View v, int position) {
                if (clickLabelListener != null) {
                    clickLabelListener.clickCopy();
                }
            }
        });
        // The flag is read once, when the base constructor builds the list, so changing it later
        // does not add or remove the option on an existing view. The grid then has 6 items (rows
        // of 4 and 2) or 5 (rows of 4 and 1).
        if (Cons.isShowUpload) {
            editOptModels.add(new EditOptModel(context.getString(R.string.upload), R.drawable.edit_label_upload) {
                @Override
                public void click(View v, int position) {
                    if (clickLabelListener != null) {
                        clickLabelListener.clickUpload();
                    }
                }
            });
        }
        return editOptModels;
    }
}
