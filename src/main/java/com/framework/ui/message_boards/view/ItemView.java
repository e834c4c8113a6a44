/*
 * Contact row view that inflates its layout into itself and exposes the title text view the
 * adapter fills with the contact's name.
 */
package com.framework.ui.message_boards.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.nmdirect.R;

public final class ItemView extends LinearLayout {
    final TextView titleView;

    public ItemView(Context context) {
        super(context, null, 0, 0);
        inflate(context, R.layout.direct_view_message_board_item, this);
        titleView = findViewById(R.id.tvText);
    }
}
