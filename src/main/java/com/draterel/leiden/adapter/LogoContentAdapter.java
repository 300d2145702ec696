/*
 * Shows logos in a RecyclerView, each row with its name and an image that Glide loads from
 * Cons.base_url joined with the logo's path. changeData swaps the whole list and redraws every
 * row. Taps are reported with the tapped model and its position.
 */
package com.draterel.leiden.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draterel.leiden.R;
import com.draterel.leiden.model.LogoModel;
import com.draterel.leiden.utils.Cons;

import java.util.List;

public class LogoContentAdapter extends RecyclerView.Adapter<LogoContentAdapter.TempContentAdapterHolder> {
    List<LogoModel> logoModels = null;

    Context context;


    public LogoContentAdapter(Context context, List<LogoModel> logoModels) {
        this.context = context;
        this.logoModels = logoModels;
    }

    private LogoContentItemClick itemOnClickLister;

    public void setLogoContentItemClick(LogoContentItemClick itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every row rebinds from the
     * new list. No item-level diffing is done.
     */
    public void changeData(List<LogoModel> logoModels) {
        this.logoModels = logoModels;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TempContentAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_temp_content, parent, false);
        return new TempContentAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TempContentAdapterHolder holder, int position) {
        LogoModel model = logoModels.get(position);
        String name = model.getLogoName();
        holder.tv_label_name.setText(name);
        // The address is plain string concatenation, so a logo path stored relative to
        // Cons.base_url becomes a full address. Glide loads it into the view asynchronously.
        Glide.with(context).load(Cons.base_url + model.getLogoPath()).into(holder.iv_content);

        // The click listener is attached only if a callback is already set at bind time. A
        // callback set later reaches only rows bound after that.
        if (null != itemOnClickLister) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is looked up in the current list at tap time, so after changeData
                    // it comes from the new list.
                    itemOnClickLister.clickIv(logoModels.get(position), position);

                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return logoModels.size();
    }

    static class TempContentAdapterHolder extends RecyclerView.ViewHolder {
        ImageView iv_content;
        TextView tv_label_name;

        public TempContentAdapterHolder(View itemView) {
            super(itemView);
            iv_content = itemView.findViewById(R.id.iv_content);
            tv_label_name = itemView.findViewById(R.id.tv_label_name);
        }
    }

    public interface LogoContentItemClick {
        void clickIv(LogoModel model, int position);
    }
}
