/*
 * Shows built-in templates in a RecyclerView as text rows by name and sends row taps by position
 * to an optional ItemOnClickLister. The selected entry is styled larger and in a different color.
 * Selection is read from each SystemTempModel on every bind, so a change shows only after the
 * adapter is notified.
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
import com.draterel.leiden.model.SystemTempModel;
import com.draterel.leiden.myinterface.ItemOnClickLister;

import java.util.List;

public class SystemTempAdapter extends RecyclerView.Adapter<SystemTempAdapter.TempHolder> {
    private ItemOnClickLister itemOnClickLister;

    public void setItemOnClickLister(ItemOnClickLister itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }

    Context context;
    /**
     * Held by reference and never replaced. Its size is the row count.
     */
    private List<SystemTempModel> systemTempModels;


    public SystemTempAdapter(Context context, List<SystemTempModel> systemTempModels) {
        this.context = context;
        this.systemTempModels = systemTempModels;
    }

    @NonNull
    @Override
    public TempHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_temp, parent, false);
        return new TempHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TempHolder holder, int position) {
        SystemTempModel model = systemTempModels.get(position);
        holder.tv.setText(model.getName());


        // Setting size and color in both branches keeps recycled holders from carrying another
        // row's style. One-argument setTextSize is in sp: 16 when selected, 14 otherwise.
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
                    // Sends the position bound to this holder. Nothing happens when no listener is
                    // set.
                    itemOnClickLister.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return systemTempModels.size();
    }

    static class TempHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public TempHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);


        }
    }
}
