package com.framework.ui.menu.view;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.q;

import com.framework.ui.OneShotData;
import com.ui.activities.R;

public final class MenuDrawerToggle extends androidx.appcompat.app.b_2 {

    final q<OneShotData<Void>> drawerOpenEvent;

    public MenuDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.direct_navigation_drawer_open,
                R.string.direct_navigation_drawer_close);
        drawerOpenEvent = new q<>();
    }

    @Override
    public final void a(View drawerView) {
        drawerOpenEvent.b(OneShotData.of(null));
        super.a(drawerView);
    }

}
