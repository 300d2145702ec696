/*
 * Renders a list of EditOptModel options as icon-and-text rows in a RecyclerView. Each row's tap
 * is handed to the model itself through its click method, so the tap behavior comes from the
 * models and not from a listener on the adapter.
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
import com.draterel.leiden.model.EditOptModel;

import java.util.List;

public class EditAdapter extends RecyclerView.Adapter<EditAdapter.LabelEditHolder> {
    List<EditOptModel> editOptModels = null;

    private Context context;

    public EditAdapter(Context context, List<EditOptModel> editOptModels) {
        this.editOptModels = editOptModels;
        this.context = context;
    }

    @NonNull
    @Override
    public LabelEditHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_edit_label_and_install, null, false);
        return new LabelEditHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LabelEditHolder holder, int position) {
        // The click listener below captures this model, so a tap acts on the model bound to this
        // holder.
        EditOptModel editOptModel = editOptModels.get(position);

        holder.iv_content.setImageResource(editOptModel.getImageId());
        holder.tv_desc.setText(editOptModel.getText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped view and the bound position, so the model can react to the
                // specific row.
                editOptModel.click(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. Its size is the row count, and the adapter never replaces it
        // after construction.
        return editOptModels.size();
    }

    static class LabelEditHolder extends RecyclerView.ViewHolder {
        ImageView iv_content;
        TextView tv_desc;

        public LabelEditHolder(View itemView) {
            super(itemView);
            iv_content = itemView.findViewById(R.id.iv_content);
            tv_desc = itemView.findViewById(R.id.tv_desc);

        }
    }
}
