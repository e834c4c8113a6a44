/*
 * Single drawer row built around one text view: the entry's icon is drawn to the left of its
 * title, and the text color and enabled state follow the item's enabled flag. Icon and title
 * resources come from static lookups keyed by the item's type.
 */
package com.framework.ui.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.ui.menu.mapper.MenuIconMapper;
import com.framework.ui.menu.mapper.MenuTitleMapper;
import com.framework.ui.menu.model.MenuItem2;
import com.obmerex.nmdirect.R;

public class MenuItemView extends LinearLayout {

    private final MenuIconMapper iconMapper;
    private final MenuTitleMapper textMapper;
    private final TextView label;

    /**
     * Used when rows are created in code, as MenuAdapter does.
     */
    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconMapper = new MenuIconMapper();
        textMapper = new MenuTitleMapper();
        inflate(context, R.layout.direct_view_menu_item, this);
        label = findViewById(R.id.tvMenuItem);
    }

    public void setMenuItem(MenuItem2 item) {
        setIcon(item);
        setText(item);
        setTextColor(item);
        setEnabled(item);
    }

    private void setIcon(MenuItem2 item) {
        int drawableResId = MenuIconMapper.iconFor(item.type);
        // Zero for the other sides means no drawable there, so only the left slot gets the icon.
        label.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
    }

    private void setText(MenuItem2 item) {
        int textResId = MenuTitleMapper.titleFor(item.type);
        // A title resource of 0 shows an empty label instead of a failed string lookup.
        label.setText(textResId == 0 ? "" : getContext().getString(textResId));
    }

    private void setTextColor(MenuItem2 item) {
        // Disabled entries are drawn grey, and enabled ones in the primary text color.
        int resId = item.enabled ? R.color.direct_colorPrimaryText : R.color.direct_grey;
        label.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), resId));
    }

    private void setEnabled(MenuItem2 item) {
        boolean enabled = item.enabled;
        setEnabled(enabled);
        label.setEnabled(enabled);
    }

}
