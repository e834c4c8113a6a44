/*
 * ButterKnife binding for MenuActivity: the constructor fills the toolbar and drawer fields from
 * the given root view, and unbind clears them so the activity no longer refers to those views.
 */
package com.framework.ui.menu.view;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import com.obmerex.nmdirect.R;

public class MenuActivity_ViewBinding implements Unbinder {
  private MenuActivity target;

  public MenuActivity_ViewBinding(MenuActivity target, View source) {
    this.target = target;

    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawerLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    MenuActivity target = this.target;
    // A second unbind call fails because the target is dropped on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.drawerLayout = null;
  }
}
