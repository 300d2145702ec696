/*
 * Lists fonts in a RecyclerView, showing each font's name and a status line driven by its state.
 * The status is a "use" prompt, a "download" prompt, or a percentage while downloading. Taps on a
 * row's root view go to an optional ClickItemListener with the row position. Status changes appear
 * only after the models change and the adapter rebinds.
 */
package com.draterel.leiden.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.model.FontModel;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private Context context;
    private List<FontModel> fontModels;

    private ClickItemListener clickItemListener;


    public FontAdapter(Context context, List<FontModel> fontModels) {
        this.context = context;
        this.fontModels = fontModels;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_font_item, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        FontModel fontModel = fontModels.get(position);
        holder.tv_name.setText(fontModel.getFontName());
        // For a state other than 0, 1 or 2, no branch runs. The status text then keeps whatever an
        // earlier bind left in this recycled holder.
        int state = fontModel.getState();

        // 1: downloaded, 0: not downloaded, 2: downloading
        if (state == 1) {
            holder.tv_down_progress.setText(context.getString(R.string.click_use));

        } else if (state == 0) {
            holder.tv_down_progress.setText(context.getString(R.string.click_down));
        } else if (state == 2) {
            // Shows the raw progress value followed by a percent sign, so progress 45 becomes "45
            // %".
            holder.tv_down_progress.setText(fontModel.getProgress() + " %");
        }


        // The listener goes on rl_root rather than itemView, so only touches on that view count as
        // a tap. The listener field is checked at tap time.
        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickItemListener != null) {
                    clickItemListener.click(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontModels.size();
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {
        View rl_root;
        TextView tv_name, tv_down_progress;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_root = itemView.findViewById(R.id.rl_root);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_down_progress = itemView.findViewById(R.id.tv_down_progress);
        }
    }

    public void setClickItemListener(ClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    /**
     * Callback for row taps. The position is the index bound to the tapped row.
     */
    public interface ClickItemListener {
        void click(int position);
    }
}
