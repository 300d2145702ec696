/*
 * Shows a list of SystemTempContentModel entries in a RecyclerView, one item_system_temp_content
 * row each, with an image loaded by Glide from the server path and a label of name and size. The
 * caller supplies the list in the constructor or later through changeData. The caller can also
 * register optional handlers for a row tap, a share tap and a long press; each handler gets the
 * bound model and its position. The long-press handler is read when a row is bound, so it must be
 * set before binding. The tap handlers are read when the tap happens.
 */
package com.draterel.leiden.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draterel.leiden.R;
import com.draterel.leiden.model.SystemTempContentModel;
import com.draterel.leiden.utils.Cons;

import java.util.List;

public class SystemTempContentAdapter extends RecyclerView.Adapter<SystemTempContentAdapter.TempContentAdapterHolder>{
    /**
     * Starts null; getItemCount calls size() on it, so it must be non-null by the time the
     * RecyclerView asks for the count.
     */
    List<SystemTempContentModel> systemTempContentModels=null;
    Context context;

    private TempContentItemClick itemOnClickLister;

    private TempContentLongItemClick tempContentLongItemClick;

    public void setTempContentLongItemClick(TempContentLongItemClick tempContentLongItemClick) {
        this.tempContentLongItemClick = tempContentLongItemClick;
    }

    public void setTempContentItemClick(TempContentItemClick itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row; later edits to
     * that list show only after another notify.
     */
    public void changeData(List<SystemTempContentModel> systemTempContentModels) {
        this.systemTempContentModels = systemTempContentModels;
        notifyDataSetChanged();
    }

    public SystemTempContentAdapter(Context context, List<SystemTempContentModel> systemTempContentModels) {
        this.context=context;
        this.systemTempContentModels=systemTempContentModels;
    }

    @Override
    public TempContentAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_system_temp_content,parent,false);
        return new TempContentAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TempContentAdapterHolder holder, final int position) {
        final SystemTempContentModel systemTempContentModel= systemTempContentModels.get(position);
        // The image URL is Cons.base_url with the model's image path appended unchanged, e.g. a
        // path of img/a.png gives base_url followed by img/a.png.
        Glide.with(context).load(Cons.base_url+systemTempContentModel.getImagePath()).into(holder.iv_content);
        String name = systemTempContentModel.getName();
        // Label reads as (name) w×h, e.g. name Tag, w 40, h 30 gives (Tag) 40×30; a null name
        // prints as (null).
        holder.tv_label_name.setText("("+name+") "+systemTempContentModel.getW()+"×"+systemTempContentModel.getH());
        // Tapping the row reports clickIv; the handler field is checked at tap time, so a handler
        // set after binding still gets taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemOnClickLister!=null){
                    itemOnClickLister.clickIv(systemTempContentModel,position);
                }
            }
        });

        // The share area has its own click listener, so a tap there reports clickShare and does
        // not reach the row's clickIv.
        holder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemOnClickLister!=null){
                    itemOnClickLister.clickShare(systemTempContentModel,position);
                }
            }
        });

        // Attached only if a handler exists at bind time; the handler's boolean return decides
        // whether the long press is consumed.
        if (tempContentLongItemClick != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return tempContentLongItemClick.longClickItem(systemTempContentModel, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return systemTempContentModels.size();
    }

    /**
     * Finds the three child views once per inflated row so that rebinding does not search the view
     * tree again.
     */
    static class TempContentAdapterHolder extends RecyclerView.ViewHolder{
        ImageView iv_content;
        TextView tv_label_name;
        RelativeLayout rl_share;
        public TempContentAdapterHolder(View itemView) {
            super(itemView);
            iv_content=itemView.findViewById(R.id.iv_content);
            tv_label_name=itemView.findViewById(R.id.tv_label_name);
            rl_share=itemView.findViewById(R.id.rl_share);
        }
    }

    public interface TempContentLongItemClick {
        boolean longClickItem(SystemTempContentModel systemTempContentModel,int position);
    }

    public interface TempContentItemClick {
        void clickIv(SystemTempContentModel systemTempContentModel,int position);
        void clickShare(SystemTempContentModel systemTempContentModel,int position);
    }
}
