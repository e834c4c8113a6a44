/*
 * ButterKnife binding for MenuFragment: the constructor fills the header and list fields from the
 * inflated layout, and unbind clears them so the fragment no longer refers to those views.
 */
package com.framework.ui.menu.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.obmerex.nmdirect.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  public MenuFragment_ViewBinding(MenuFragment target, View source) {
    this.target = target;

    target.menuHeaderView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.menuHeaderView, "field 'menuHeaderView'", MenuHeaderView.class);
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    // Unbinding twice fails because the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuHeaderView = null;
    target.recyclerView = null;
  }
}
