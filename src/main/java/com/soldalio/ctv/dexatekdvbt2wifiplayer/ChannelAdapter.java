package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Channel rows shared by the main screen's live list (mode 0) and sort list (mode 1), the playback
 * channel list (mode 2) and the guide's channel list (mode 3). Each row shows the channel number and
 * name; the screen's ViewBinder, when set, styles and wires the row.
 */
class ChannelAdapter extends BaseContextAdapter {

    private final int layoutRes;
    private final int mode;
    private ArrayList<ChannelInfo> items = new ArrayList<ChannelInfo>();
    private int selectedPosition = -1;
    private ViewBinder itemListener;

    ChannelAdapter(Context context, int layoutRes, int mode) {
        super(context);
        this.layoutRes = layoutRes;
        this.mode = mode;
    }

    void setItems(ArrayList<ChannelInfo> channels) {
        items = channels == null ? new ArrayList<ChannelInfo>() : channels;
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    void setItemListener(ViewBinder listener) {
        itemListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ChannelInfo info = items.get(position);
        // Same numbering as the player's channel title: the LCN where it is used and set, else the
        // one-based position.
        String number = String.valueOf(position + 1);
        if (CiplContainer.useLcnToDisplay()) {
            number = (info.lcn.equals("0") || info.lcn.equals("00.00")) ? "" : info.lcn;
        }
        ((TextView) row.findViewById(R.id.channel_number)).setText(number);
        ((TextView) row.findViewById(R.id.channel_name)).setText(info.name);
        row.setSelected(position == selectedPosition);
        if (mode == 1) {
            row.setBackgroundResource(position == selectedPosition
                    ? R.drawable.bg_ctrl_setup_s : R.drawable.bg_ctrl_list_item);
        }
        if (itemListener != null) {
            itemListener.bindView(row, position);
        }
        return row;
    }
}
