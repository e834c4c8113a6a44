/*
 * Shows a numeric count in an inflated text view, and hides itself when there is nothing to count.
 */
package com.framework.ui.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.nmdirect.R;

public class BadgeView extends LinearLayout {

    private final TextView valueText;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.direct_view_badge, this);
        valueText = findViewById(R.id.tvBadge);
    }

    /**
     * Zero or a negative value hides the badge as GONE and clears the text, while 5 shows it with
     * the text "5".
     */
    public void setValue(int value) {
        boolean visible = value > 0;
        setVisibility(visible ? View.VISIBLE : View.GONE);
        valueText.setText(visible ? String.valueOf(value) : "");
    }

}
