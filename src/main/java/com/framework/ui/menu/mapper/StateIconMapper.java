/*
 * Maps connection states to status-icon drawable ids: offline, connecting and online each have an
 * icon, and iconForState returns 0 for any state without an entry or for null.
 */
package com.framework.ui.menu.mapper;

import com.framework.core.sip.ConnectionState;
import com.obmerex.nmdirect.R;

import java.util.EnumMap;
import java.util.Map;

public final class StateIconMapper {
    private static Map<ConnectionState, Integer> stateIcons;

    static {
        stateIcons = new EnumMap<ConnectionState, Integer>(ConnectionState.class);
        stateIcons.put(ConnectionState.STATE_OFFLINE, R.drawable.direct_ic_offline);
        stateIcons.put(ConnectionState.STATE_CONNECTING, R.drawable.direct_ic_waiting_for_connect);
        stateIcons.put(ConnectionState.STATE_ONLINE, R.drawable.direct_ic_online);
    }

    public static int iconForState(ConnectionState state) {
        Integer iconResource = stateIcons.get(state);

        return iconResource != null ? iconResource : 0;
    }
}
