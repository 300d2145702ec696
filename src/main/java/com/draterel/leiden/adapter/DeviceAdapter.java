/*
 * Shows a list of MyDevice entries in a RecyclerView, one row per device with its name and MAC
 * address joined into a single label. Row taps go by position to an optional ItemOnClickLister.
 * The adapter reads the caller's list directly, so the caller must notify it after changing that
 * list.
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
import com.draterel.leiden.myinterface.ItemOnClickLister;
import com.velnetec.model.MyDevice;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {
    /**
     * Optional. While it is null, taps on rows are ignored.
     */
    private ItemOnClickLister itemOnClickLister;

    public void setItemOnClickLister(ItemOnClickLister itemOnClickLister) {
        this.itemOnClickLister = itemOnClickLister;
    }

    private Context context;
    /**
     * Held by reference, not copied. Both getItemCount and onBindViewHolder read it, so its size
     * sets the row count.
     */
    List<MyDevice> myDevices;


    public DeviceAdapter(Context context, List<MyDevice> myDevices) {
        this.context = context;
        this.myDevices = myDevices;
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout's params apply and
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        MyDevice device = myDevices.get(position);

        // For example, name "X1" and mac "01:02" give the label "X1 | 01:02".
        holder.tv.setText(device.getName() + " | " + device.getMac());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickLister != null) {
                    // Reports the position this holder was bound with. The listener field is read
                    // at tap time, so a listener set after binding still takes effect.
                    itemOnClickLister.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return myDevices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public DeviceHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);


        }
    }
}
