package com.framework.ui.call.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmerex.nmdirect.R;

/**
 * Connects numberView to its view by id under the source view, failing if it is missing, and nulls
 * it on unbind.
 */
public class NumpadFragment_ViewBinding implements Unbinder {
  private NumpadFragment target;

  public NumpadFragment_ViewBinding(NumpadFragment target, View source) {
    this.target = target;

    target.numberView = Utils.findRequiredViewAsType(source, R.id.numbernumber, "field 'numberView'", TextView.class);
  }

  @Override
  public void unbind() {
    NumpadFragment target = this.target;
    // Unbinding twice throws, since the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberView = null;
  }
}
