/*
 * Callback that receives every entry's template summaries, one inner list per entry, after each
 * rebuild.
 */
package com.draterel.leiden.myinterface;

import com.draterel.leiden.model.SaveTempContentModel;

import java.util.List;

public interface Template {
    public interface TemplateChangeListener{
        void change(List<List<SaveTempContentModel>> tempContentModelListList);
    }
}
