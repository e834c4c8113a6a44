/*
 * Fills a list view with one row per DashboardItem, and each row has a name, a colored status and
 * three call buttons. Callers replace or fill the public items list and set the two pressed flags,
 * but the list only redraws after notifyDataSetChanged, because BaseAdapter is not told about
 * field writes. Rows are recycled through a ViewHolder stored in the view tag. Every button click
 * is forwarded to the CallActionListener given at construction.
 */
package com.framework.ui.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.List;

public final class CallDashboardAdapter extends BaseAdapter
{
    public List<DashboardItem> items = new ArrayList<>();

    private CallActionListener listener;

    private Context context;

    /**
     * Applies to every row alike: when true, each row's mic button shows the pressed drawable, and
     * speakerPressed works the same way for the speaker button.
     */
    public boolean micPressed;

    public boolean speakerPressed;

    public CallDashboardAdapter(Context context, CallActionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final int getCount()
    {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public final Object getItem(int position)
    {
        return this.items.get(position);
    }

    static class ViewHolder
    {
        @BindView(R.id.call_dashboard_item_user_info)
        TextView tvUserInfo;

        @BindView(R.id.call_dashboard_item_user_status)
        TextView tvUserStatus;

        @BindView(R.id.call_dashboard_item_dialpad)
        ImageView ivDialpad;

        @BindView(R.id.call_dashboard_item_mic)
        ImageView ivMic;

        @BindView(R.id.call_dashboard_item_speaker)
        ImageView ivSpeaker;

        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        // A null view means there is no row to recycle, so a new row is inflated and its holder
        // stored in the tag. Otherwise the holder from an earlier call is reused and no views are
        // looked up again.
        if (view == null)
        {
            final View viewItem = LayoutInflater.from(this.context).inflate(R.layout.direct_call_dashboard_item, null);
            holder = new ViewHolder(viewItem);
            viewItem.setTag(holder);
            view = viewItem;
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        final DashboardItem item = this.items.get(position);
        holder.tvUserInfo.setText(item.title);
        holder.tvUserStatus.setText(item.status);
        holder.tvUserStatus.setTextColor(this.context.getResources().getColor(item.statusColor));
        // INVISIBLE rather than GONE keeps the buttons' space in the layout. For example, an item
        // with active false shows only its name and status.
        holder.ivDialpad.setVisibility(item.active ? View.VISIBLE : View.INVISIBLE);
        holder.ivMic.setVisibility(item.active ? View.VISIBLE : View.INVISIBLE);
        holder.ivSpeaker.setVisibility(item.active ? View.VISIBLE : View.INVISIBLE);
        holder.ivMic.setBackgroundResource(this.micPressed ? R.drawable.direct_mic_pressed : R.drawable.direct_mic);
        holder.ivSpeaker.setBackgroundResource(this.speakerPressed ? R.drawable.direct_speaker_pressed : R.drawable.direct_speaker);


        // Listeners are set again on each bind because rows are recycled. None of them uses the
        // position, so the buttons on every row report the same three actions.
        holder.ivDialpad.setOnClickListener(v -> onDialpadClicked(v));
        holder.ivMic.setOnClickListener(this::onMicClicked);
        holder.ivSpeaker.setOnClickListener(this::onSpeakerClicked);
        return view;
    }

    private void onDialpadClicked(View v)
    {
        // With a null listener a click does nothing.
        if (listener != null)
        {
            listener.onDialpadClick();
        }
    }

    private void onMicClicked(View v)
    {
        if (listener != null)
        {
            listener.onMicClick();
        }
    }

    private void onSpeakerClicked(View v)
    {
        if (listener != null)
        {
            listener.onSpeakerClick();
        }
    }
}
