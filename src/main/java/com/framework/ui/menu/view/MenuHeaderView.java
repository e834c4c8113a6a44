/*
 * Drawer header that shows a connection status icon and exposes its home button to MenuFragment in
 * the same package, which subscribes to its clicks.
 */
package com.framework.ui.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.framework.core.sip.ConnectionState;
import com.framework.ui.menu.mapper.StateIconMapper;
import com.obmerex.nmdirect.R;

public class MenuHeaderView extends LinearLayout {

    private final ImageView connectionIcon;
    final ImageButton homeButton;
    private final StateIconMapper iconMapper;

    public MenuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconMapper = new StateIconMapper();
        inflate(context, R.layout.direct_view_menu_header, this);

        homeButton = findViewById(R.id.ibHome);
        connectionIcon = findViewById(R.id.ivConnectionStatus);
    }

    /**
     * The icon resource comes from the static StateIconMapper lookup, so every connection state
     * change from the network view model swaps the image.
     */
    public void setConnectionState(ConnectionState state) {
        connectionIcon.setImageResource(StateIconMapper.iconForState(state));
    }

}
