/*
 * Lists saved template contents in a RecyclerView, each row showing its bitmap and a label built
 * from the name, width and height. A row offers three actions: a row tap and a tap on the share
 * view go to one TempContentItemClick, and a long press goes to a separate
 * TempContentLongItemClick. changeData swaps the whole list and redraws every row. Each callback
 * receives the model read from the current list at action time, together with its position.
 */
package com.draterel.leiden.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.model.SaveTempContentModel;

import java.util.List;

public class SaveTempContentAdapter extends RecyclerView.Adapter<SaveTempContentAdapter.TempContentAdapterHolder> {
    List<SaveTempContentModel> saveTempContentModels = null;

    Context context;

    private TempContentLongItemClick tempContentLongItemClick;
    private TempContentItemClick itemOnClickLister;

    public SaveTempContentAdapter(Context context, List<SaveTempContentModel> saveTempContentModels) {
        this.context = context;
        this.saveTempContentModels = saveTempContentModels;
    }

    public void setTempContentLongItemClick(TempContentLongItemClick tempContentLongItemClick) {
        this.tempContentLongItemClick = tempContentLongItemClick;
    }

    public void setTempContentItemClick(TempContentItemClick itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }

    public void changeData(List<SaveTempContentModel> saveTempContentModels) {
        this.saveTempContentModels = saveTempContentModels;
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
        SaveTempContentModel model = saveTempContentModels.get(position);
        Bitmap bitmap = model.getBitmap();
        String name = model.getName();

        // For example, name "A4" with W 40 and H 30 shows "(A4) 40×30".
        holder.tv_label_name.setText("(" + name + ") " + model.getW() + "\u00d7" + model.getH());
        holder.iv_content.setImageBitmap(bitmap);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickLister != null) {
                    // The tap callback is checked when the tap happens, so it can be set after
                    // binding.
                    itemOnClickLister.clickIv(saveTempContentModels.get(position), position);

                }
            }
        });
        // Unlike the tap listener, this one is attached only if a long-press callback exists at
        // bind time. Its return value tells Android whether the long press was consumed.
        if (tempContentLongItemClick != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return tempContentLongItemClick.longClickItem(saveTempContentModels.get(position), position);
                }
            });
        }

        // The share view has its own click listener, so a tap on it calls clickShare and is
        // handled there instead of by the row's listener.
        holder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickLister != null) {
                    itemOnClickLister.clickShare(saveTempContentModels.get(position), position);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return saveTempContentModels.size();
    }

    static class TempContentAdapterHolder extends RecyclerView.ViewHolder {
        ImageView iv_content;
        TextView tv_label_name;
        View rl_share;

        public TempContentAdapterHolder(View itemView) {
            super(itemView);
            iv_content = itemView.findViewById(R.id.iv_content);
            tv_label_name = itemView.findViewById(R.id.tv_label_name);
            rl_share = itemView.findViewById(R.id.rl_share);
        }
    }

    public interface TempContentLongItemClick {
        boolean longClickItem(SaveTempContentModel contentModel, int position);
    }

    /**
     * One callback serves both the row tap and the share tap, so an implementation has to handle
     * both methods.
     */
    public interface TempContentItemClick {
        void clickIv(SaveTempContentModel contentModel, int position);

        void clickShare(SaveTempContentModel contentModel, int position);
    }
}
