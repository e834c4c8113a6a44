/*
 * Header row view that inflates its layout into itself. It exposes the title text view and the
 * channel labels the adapter uses to show the channel name.
 */
package com.framework.ui.message_boards.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.ui.message_boards.labels.ChannelLabels;
import com.obmerex.nmdirect.R;

public final class HeaderView extends LinearLayout {
    final TextView titleView;
    final ChannelLabels labels;

    public HeaderView(Context context) {
        super(context, null, 0, 0);
        inflate(context, R.layout.direct_view_message_board_header, this);
        labels = new ChannelLabels(context);
        titleView = findViewById(R.id.tvText);
    }
}
