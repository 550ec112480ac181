/*
 * Lists the devices held by the shared DeviceContainer in a recycler view and redraws the list
 * whenever the container reports a device added or removed. The adapter reads the container's list
 * on every count and bind, so the fragment keeps no copy of it. Listening runs only from onResume
 * to onPause. A tap makes the row's device the selected one, tells a hosting MainActivity, and
 * opens the remote-control dialog.
 */
package com.seltetra.mytube.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.tubicast.R;

import org.cybergarage.upnp.Device;

/**
 * The Device tab: the TVs found in DeviceContainer, kept up to date as they come and go. A tap
 * selects the TV and opens the remote control.
 */
public class DeviceListFragment extends Fragment implements DeviceContainer.DeviceChangeListener {

    /**
     * The adapter is a field rather than being built in onCreateView, because it holds no data of
     * its own and reads the container each time.
     */
    private final DeviceAdapter mAdapter = new DeviceAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.recycleview, container, false);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts before the redraw, so devices found while the fragment was paused
        // appear at once.
        DeviceContainer.getInstance().registDeviceChangeListener(this);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the container stops calling back into a
        // paused fragment.
        DeviceContainer.getInstance().unRegistDeviceChangeListener(this);
    }

    @Override
    public void onDeviceAdd(Device device) {
        refresh();
    }

    @Override
    public void onDeviceRemove(Device device) {
        refresh();
    }

    /**
     * The redraw is posted to the UI thread whichever thread delivers the callback. With no
     * activity attached the event is dropped, and the next onResume redraws anyway.
     */
    private void refresh() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void onDeviceClick(Device device) {
        // The selection is stored before MainActivity is told, so anything that reads the
        // container from onSelectedDeviceChanged sees the new device.
        DeviceContainer.getInstance().setSelectedDevice(device);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onSelectedDeviceChanged();
        }
        TubiRemoteDialogFragment.getInstance().show(getFragmentManager(), "");
    }

    private class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast_textview, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The device is taken by position from the container's current list at bind time. It
            // is captured as final for the listener, so a tap acts on the device this row showed.
            final Device device = DeviceContainer.getInstance().getDevices().get(position);
            ((TextView) holder.itemView.findViewById(R.id.name_tv)).setText(device.getFriendlyName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeviceClick(device);
                }
            });
        }

        @Override
        public int getItemCount() {
            return DeviceContainer.getInstance().getDevices().size();
        }
    }
}
