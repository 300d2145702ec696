/*
 * Lists File entries in a RecyclerView, one xls_list_item row each showing the file name. Taps and
 * long presses on a row are forwarded to a single optional ItemOnClickLister as the row's adapter
 * position. The listener field is read when the touch happens, so it may be set after rows are
 * bound. The list is kept by reference, not copied.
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

import java.io.File;
import java.util.List;

public class XlsListAdapter  extends RecyclerView.Adapter<XlsListAdapter.XlsListHolder> {
    private Context context;
    private List<File> fileList;

    private ItemOnClickLister itemOnClickLister;

    /**
     * Returns this so the call can be chained, e.g. new XlsListAdapter(ctx,
     * files).setItemOnClickLister(l).
     */
    public XlsListAdapter setItemOnClickLister(ItemOnClickLister itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
        return this;
    }

    public XlsListAdapter(Context context, List<File> fileList) {
        this.context = context;
        this.fileList = fileList;
    }

    @NonNull
    @Override
    public XlsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.xls_list_item,parent,false);
        return new XlsListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull XlsListHolder holder, final int position) {
        // Only the name is shown, not the path, so files of the same name in different folders
        // display alike.
        String name=fileList.get(position).getName();
        holder. tv_xls_list_name.setText(name);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemOnClickLister!=null){
                    itemOnClickLister.onItemClick(position);
                }
            }
        });

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(itemOnClickLister!=null){
                    itemOnClickLister.onLongItemClick(position);
                }
                // Returning true consumes the long press, so the click does not fire on release.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here; an empty list yields zero rows.
        return fileList.size();
    }

    static class XlsListHolder extends RecyclerView.ViewHolder{
        TextView   tv_xls_list_name;
        /**
         * The view with id root inside the row; it carries both the tap and long-press listeners.
         */
        View root;
        public XlsListHolder(View itemView) {
            super(itemView);
            tv_xls_list_name= itemView.findViewById(R.id.tv_xls_list_name);
            root= itemView.findViewById(R.id.root);
        }
    }

    public interface ItemOnClickLister{
        void onItemClick(int position);
        void onLongItemClick(int position);
    }
}
