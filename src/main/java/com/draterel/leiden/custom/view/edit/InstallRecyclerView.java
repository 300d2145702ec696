/*
 * Four-column grid of ten insert options, in order text, bar, QR, image, logo, line, rect, form,
 * date and scan, each built from a string and a drawable resource. Tapping an option calls the
 * matching method on the listener given to setClickInstallListener; the tapped view and position
 * are ignored. With no listener set, a tap does nothing. The ten options fill rows of 4, 4 and 2.
 */
package com.draterel.leiden.custom.view.edit;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.draterel.leiden.R;
import com.draterel.leiden.model.EditOptModel;
import com.draterel.leiden.myinterface.Interfaces;

import java.util.ArrayList;
import java.util.List;

public class InstallRecyclerView extends EditBaseRecyclerView {
    /**
     * Read at tap time, not when the options are built, so it may be set after construction. It is
     * still null while initEditOptModels runs from the base constructor.
     */
    private Interfaces.ClickInstallListener clickInstallListener;

    public void setClickInstallListener(Interfaces.ClickInstallListener clickInstallListener) {
        this.clickInstallListener = clickInstallListener;
    }

    /**
     * Only the Context constructor exists, so the view is made in code; layout inflation looks for
     * a (Context, AttributeSet) constructor.
     */
    public InstallRecyclerView(@NonNull Context context) {
        super(context);
    }

    @Override
    public List<EditOptModel> initEditOptModels() {
        Context context = getContext();
        List<EditOptModel> editOptModels = new ArrayList<>();
        // Each option is an anonymous EditOptModel whose click override reads the outer listener
        // field.
        editOptModels.add(new EditOptModel(context.getString(R.string.text), R.drawable.edit_install_text) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickText();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.bar), R.drawable.edit_install_bar) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickBar();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.qr), R.drawable.edit_install_qr) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickQr();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.image), R.drawable.edit_install_image) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickImage();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.logo), R.drawable.edit_install_logo) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickLogo();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.line), R.drawable.edit_install_line) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickLine();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.rect), R.drawable.edit_install_rect) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickRect();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.form), R.drawable.edit_install_form) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickForm();
                }
            }
        });
        editOptModels.add(new EditOptModel(context.getString(R.string.date), R.drawable.edit_install_date) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickDate();
                }
            }
        });
        // Last option. Adding another one here also needs a matching method declared in
        // Interfaces.ClickInstallListener for the call to compile.
        editOptModels.add(new EditOptModel(context.getString(R.string.scan), R.drawable.edit_install_scan) {
            @Override
            public void click(View v, int position) {
                if (clickInstallListener != null) {
                    clickInstallListener.clickScan();
                }
            }
        });
        return editOptModels;
    }
}
