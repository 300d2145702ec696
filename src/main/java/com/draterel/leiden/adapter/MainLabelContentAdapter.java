/*
 * Lists saved label contents in a RecyclerView, each row showing the stored bitmap, the name and
 * the save time formatted by MyTimeUtils. Taps and long presses go by position to two separate
 * optional listeners. The tap listener is checked at tap time, while the long-press listener is
 * attached only if it is present when the row is bound.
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

import com.draterel.leiden.R;
import com.draterel.leiden.model.SaveTempContentModel;
import com.draterel.leiden.myinterface.ItemLongOnClickLister;
import com.draterel.leiden.myinterface.ItemOnClickLister;
import com.draterel.leiden.utils.MyTimeUtils;

import java.util.Date;
import java.util.List;

public class MainLabelContentAdapter extends RecyclerView.Adapter<MainLabelContentAdapter.MainLabelContentHolder> {
    private Context context;
    private List<SaveTempContentModel> saveTempContentModels;
    ItemLongOnClickLister itemLongOnClickLister;
    ItemOnClickLister itemOnClickLister;


    public MainLabelContentAdapter(Context context, List<SaveTempContentModel> saveTempContentModels) {
        this.context = context;
        if (saveTempContentModels != null) {
            this.saveTempContentModels = saveTempContentModels;

        }

    }


    public void setItemLongOnClickLister(ItemLongOnClickLister itemLongOnClickLister) {
        this.itemLongOnClickLister = itemLongOnClickLister;
    }

    public void setItemOnClickLister(ItemOnClickLister itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }


    @NonNull
    @Override
    public MainLabelContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_label, parent, false);
        return new MainLabelContentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainLabelContentHolder holder, int position) {
        SaveTempContentModel model = saveTempContentModels.get(position);
        // The model's bitmap is shown as it is, with no decoding or scaling here.
        holder.iv_content.setImageBitmap(model.getBitmap());
        holder.tv_label_name.setText(model.getName());

        // getTime is treated as milliseconds since the epoch, which is what Date(long) expects,
        // before it is formatted for display.
        holder.tv_time.setText(MyTimeUtils.getTimeFormatText(new Date(model.getTime())));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickLister != null) {
                    itemOnClickLister.onItemClick(position);

                }
            }
        });
        // Attached only when a long-press listener exists at bind time. The listener's return
        // value tells Android whether the long press was consumed; when it returns true, no normal
        // click follows.
        if (itemLongOnClickLister != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongOnClickLister.onItemLongClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor. The adapter has no method for
        // replacing that list.
        return saveTempContentModels.size();
    }

    static class MainLabelContentHolder extends RecyclerView.ViewHolder {
        ImageView iv_content;
        TextView tv_label_name, tv_time;

        public MainLabelContentHolder(View itemView) {
            super(itemView);
            iv_content = itemView.findViewById(R.id.iv_content);
            tv_label_name = itemView.findViewById(R.id.tv_label_name);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
