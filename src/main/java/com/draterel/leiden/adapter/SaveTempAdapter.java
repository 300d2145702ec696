/*
 * Shows saved templates in a RecyclerView as text rows labelled with each entry's template name.
 * The selected entry is drawn larger and in a different color. Row taps go by position to an
 * optional ItemOnClickLister. Selection is read from each SaveTempModel on every bind.
 */
package com.draterel.leiden.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.model.SaveTempModel;
import com.draterel.leiden.myinterface.ItemOnClickLister;

import java.util.List;

public class SaveTempAdapter extends RecyclerView.Adapter<SaveTempAdapter.TempHolder> {
    private ItemOnClickLister itemOnClickLister;

    public void setItemOnClickLister(ItemOnClickLister itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }

    Context context;
    private List<SaveTempModel> saveTempModels;


    public SaveTempAdapter(Context context, List<SaveTempModel> saveTempModels) {
        this.context = context;
        this.saveTempModels = saveTempModels;

    }

    @NonNull
    @Override
    public TempHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_temp, parent, false);
        return new TempHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TempHolder holder, int position) {
        SaveTempModel model = saveTempModels.get(position);
        // The name comes from the nested template model, so every SaveTempModel in the list must
        // carry a non-null template.
        holder.tv.setText(model.getTemplateModel().getName());
        // Both branches set size and color, so recycled holders don't keep another row's style.
        // One-argument setTextSize is in sp: 16 when selected, 14 otherwise.
        if (model.isSelect()) {
            holder.tv.setTextSize(16);
            holder.tv.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.tv.setTextSize(14);
            holder.tv.setTextColor(Color.parseColor("#999999"));

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickLister != null) {
                    // Sends the position bound to this holder. Taps are ignored while no listener
                    // is set.
                    itemOnClickLister.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return saveTempModels.size();
    }

    static class TempHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public TempHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);


        }
    }
}
