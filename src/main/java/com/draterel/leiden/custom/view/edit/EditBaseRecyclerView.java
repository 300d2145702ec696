/*
 * Base for option grids: the constructor asks the subclass for its option models, hands that list
 * to an EditAdapter and lays the items out in a four-column grid.
 */
package com.draterel.leiden.custom.view.edit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draterel.leiden.adapter.EditAdapter;
import com.draterel.leiden.model.EditOptModel;

import java.util.List;

public abstract class EditBaseRecyclerView extends RecyclerView {
    private EditAdapter editAdapter;
    private List<EditOptModel> editOptModels = null;

    public EditBaseRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public EditBaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * initData runs inside this constructor, so a subclass's initEditOptModels is called before
     * that subclass's own field initializers and constructor body run. It must not rely on those
     * fields having values yet.
     */
    public EditBaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        setLayoutParams(new ViewPager.LayoutParams());
        initData();
    }

    public EditAdapter getEditAdapter() {
        return editAdapter;
    }

    /**
     * The same list object that was given to the adapter.
     */
    public List<EditOptModel> getEditOptModels() {
        return editOptModels;
    }

    private void initData() {
        Context context = getContext();
        editOptModels = initEditOptModels();
        editAdapter = new EditAdapter(context, editOptModels);
        setAdapter(editAdapter);
        setLayoutManager(new GridLayoutManager(context,4));
    }

    abstract public List<EditOptModel> initEditOptModels();
}
