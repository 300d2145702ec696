/*
 * Shows logo categories as a RecyclerView of text labels and passes row taps to an optional
 * ItemOnClickLister. The selected category is drawn larger and in a different color from the rest.
 * Selection is read from each LogoCategoryModel's isSelect on every bind, so changing the
 * selection shows only after the adapter is notified.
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
import com.draterel.leiden.model.LogoCategoryModel;
import com.draterel.leiden.myinterface.ItemOnClickLister;

import java.util.List;

public class LogoCategoryAdapter extends RecyclerView.Adapter<LogoCategoryAdapter.TempHolder> {
    private ItemOnClickLister itemOnClickLister;

    public void setItemOnClickLister(ItemOnClickLister itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }

    Context context;
    private List<LogoCategoryModel> logoCategoryModels;

    public LogoCategoryAdapter(Context context, List<LogoCategoryModel> logoCategoryModels) {
        this.context = context;
        this.logoCategoryModels = logoCategoryModels;
    }

    @NonNull
    @Override
    public TempHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_temp, parent, false);
        return new TempHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TempHolder holder, int position) {
        LogoCategoryModel model = logoCategoryModels.get(position);
        holder.tv.setText(model.getName());

        // Both branches set size and color, so a recycled holder never keeps the style of its
        // previous row. One-argument setTextSize uses sp units: 16 when selected, 14 otherwise.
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
                    // Reports the position this holder was bound with. With no listener set, the
                    // tap does nothing.
                    itemOnClickLister.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return logoCategoryModels.size();
    }

    static class TempHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public TempHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);

        }
    }
}
