package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * View displaying image stamps and an option to create custom image/text stamps.
 */
@SuppressLint("ViewConstructor")
public final class StampPickerView extends LinearLayout implements View.OnClickListener {

    /**
     * Slide directions for the view transition animations. These are used to compute the
     * start/end position of the animation.
     */
    public static final class SlideDirection {
        public static final int LEFT = 1, RIGHT = 2;

        private static final int[] values = {LEFT, RIGHT};

        protected SlideDirection() {
        }
    }

    static TypedArray obtainStampPickerAttributes(Context context) {
        return context.getTheme().obtainStyledAttributes(null, styleableAttrs, defStyleAttr, defStyleRes);
    }

    private static final int[] styleableAttrs = R.styleable.pspdf__StampPicker;
    private static final int defStyleAttr = R.attr.pspdf__stampPickerStyle;
    private static final int defStyleRes = R.style.pspdf__StampPicker;

    public interface StampPickerListener {
        /**
         * Called when a stamp item is picked. This can be either a standard image stamps, a standard text stamp or
         * a custom requested by the user.
         *
         * @param stampItem        The picked stamp item.
         * @param isCustomStampPick If this is true the {@link StampPickerItem} was selected by
         *                          the {@link CustomStampPickerView}.
         */
        void onStampPicked(StampPickerItem stampItem, boolean isCustomStampPick);

        /**
         * Called when the back button is tapped inside the stamp picker.
         */
        void onBackRequested();
    }

    // UI elements.
    public StampListView stampListView;
    public CustomStampPickerView customStampView;

    private final StampPickerListener listener;

    public View currentView;

    /**
     * True if stamp picker is in creation mode. When false stamps can be picked from a list.
     * When true stamps can be created by the user.
     */
    private boolean createMode;

    boolean isFullscreen = false;

    private int backgroundColor;
    private int cornerRadius;
    public StampPickerHeader header;
    private FrameLayout contentContainer;

    /**
     * Creates a new instance of the stamp picker. Depending on the createMode it shows a list of default stamps or
     * a UI for creating a new custom image/text stamp.
     *
     * @param context    Context for creating the {@link View}.
     * @param createMode Switches between displaying an existing or a new stamp: <ul>
     *                   <li>When set to <b>False</b> a list of stamps is displayed and users are able to choose from
     *                      a list of standard stamp images or stamp text.</li>
     *                   <li>if set to <b>True</b> the user can create a custom stamp by either adding an existing image
     *                      or by typing a text stamp.</li>
     *                   </ul>
     * @param listener   Listener for listening to stamp pick or back-button taps.
     */
    public StampPickerView(final Context context, boolean createMode, final StampPickerListener listener) {
        // Wrapping the context in the resolved picker style means every later getContext() call,
        // including the attribute lookup and all child views, uses the stamp picker theme instead
        // of the caller's.
        super(new ContextThemeWrapper(context, ThemeResolver.resolveStyle(context, defStyleAttr, defStyleRes)));

        this.listener = listener;
        this.createMode = createMode;

        StampPickerBackground stampPickerBackground = new StampPickerBackground(getContext());

        this.cornerRadius = stampPickerBackground.getCornerRadius();

        // Read from the wrapped context so the theme's background color applies, with white used
        // when the attribute is absent. The TypedArray is recycled right after the single read.
        final TypedArray a = obtainStampPickerAttributes(getContext());
        this.backgroundColor = a.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        a.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        // Creating the base layout.
        contentContainer = new FrameLayout(getContext());
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Create options header view.
        header = new StampPickerHeader(getContext(), stampPickerBackground);
        header.setBackButtonOnClickListener(this);

        // Focus is needed so back key events reach dispatchKeyEvent; focusable in touch mode keeps
        // that working after touch input.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Header is child 0 and the content container child 1; with vertical orientation this
        // keeps the content below the header.
        addView(header, 0);

        customStampView = new CustomStampPickerView(getContext(), new CustomStampPickerView.CustomStampListener() {
            @Override
            public final void onStampPicked(StampPickerItem stampItem) {
                if (listener != null) {
                    listener.onStampPicked(stampItem, true);
                }
            }
        });
        stampListView = new StampListView(getContext(), new StampListView.StampListListener() {
            @Override
            public final void onStampPicked(StampPickerItem stampItem) {
                if (listener != null) {
                    // The custom flag is taken from the picked item itself, so a list entry can
                    // report itself as custom.
                    listener.onStampPicked(stampItem, stampItem.isCustomStamp());
                }
            }
        });

        // Only one of the two content views is attached here, and currentView tracks which one;
        // isCustomStampShowing depends on that reference.
        if (this.createMode) {
            header.setTitle(TitleFormatter.getString(getContext(), R.string.pspdf__create_stamp, this));

            header.setBackButtonVisible(true, false);

            contentContainer.addView(customStampView);
            currentView = customStampView;
        } else {

            header.setTitle(TitleFormatter.getString(getContext(), R.string.pspdf__annotation_type_stamp, this));

            contentContainer.addView(stampListView);
            currentView = stampListView;
        }

        // Add the content below the header.
        addView(contentContainer, 1);

        // Must run last because it touches header and customStampView. It also recomputes back
        // button visibility set above.
        setFullscreen(true);
    }

    /**
     * Enable or disable using the annotation-creation date.
     *
     * @param isEnabled <b>True</b> if using creation date, <b>False</b> otherwise.
     */
    public final void setDateSwitchState(boolean isEnabled) {
        customStampView.setDateSwitchState(isEnabled);
    }

    /**
     * Enable or disable using the annotation-creation time.
     *
     * @param isEnabled <b>True</b> if using creation time, <b>False</b> otherwise.
     */
    public final void setTimeSwitchState(boolean isEnabled) {
        customStampView.setTimeSwitchState(isEnabled);
    }

    /**
     * Sets the provided {@link StampPickerItem} as items for the {@link StampPickerView}.
     */
    public final void setItems(final List<StampPickerItem> stampPickerItems) {
        stampListView.setItems(stampPickerItems);
    }

    /**
     * Used to get all existing/added {@link StampPickerItem}.
     */
    public final List<StampPickerItem> getItems() {
        return stampListView.getItems();
    }

    /**
     * Sets the provided {@link StampPickerItem} as custom stamp annotation items for the {@link StampPickerView}.
     */
    public final void setCustomStampAnnotation(final StampPickerItem customStampItem) {
        customStampView.setCustomStamp(customStampItem);
    }

    /**
     * Used to get an existing/added {@link StampPickerItem} for custom stamp annotations.
     */
    public final StampPickerItem getCustomStampAnnotation() {
        return customStampView.getCustomStamp();
    }

    /**
     * Returns the current state of the Date-Switch.
     *
     * @return True if switch is enabled, False otherwise.
     */
    public final boolean getDateSwitchState() {
        return customStampView.getDateSwitchState();
    }

    /**
     * Returns the current state of the Time-Switch.
     *
     * @return True if switch is enabled, False otherwise.
     */
    public final boolean getTimeSwitchState() {
        return customStampView.getTimeSwitchState();
    }

    /**
     * Each ViewCompat.animate call below configures the same per-view animation, so duration,
     * interpolator, targets and end action all belong to one run. Cancelling first stops a
     * previous run from fighting this one.
     */
    public final void slideOutView(final View view, int slideDirection) {
        view.animate().cancel();
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200L);

        // Shift is half the picker width, e.g. 600 px wide gives 300 px. LEFT moves the view to
        // +300, RIGHT to -300.
        final int width = getWidth() / 2;
        // Start values are reset so the slide always begins from a fully visible, unshifted view.
        view.setTranslationX(0);
        ViewCompat.animate(view).translationX(slideDirection == SlideDirection.LEFT ? (float) width : -width);
        view.setAlpha(1f);
        ViewCompat.animate(view).alpha(0f);
        ViewCompat.animate(view).withEndAction(new Runnable() {
            @Override
            public final void run() {
                // After the end action the view is no longer attached, so it can be passed to
                // slideInView again.
                view.setVisibility(GONE);
                contentContainer.removeView(view);
            }
        });
    }

    public final void slideInView(final View view, int slideDirection) {
        // The view must not already have a parent, or adding it throws; a view slid out is only
        // free once its end action has run.
        contentContainer.addView(view);

        view.animate().cancel();

        view.setVisibility(VISIBLE);
        ViewCompat.animate(view).setInterpolator(new DecelerateInterpolator()).setDuration(200L);

        final int width = getWidth() / 2;
        // Mirror of slideOutView: LEFT enters from -width, RIGHT from +width, both ending at 0
        // with full alpha.
        view.setTranslationX(slideDirection == SlideDirection.LEFT ? (float) -width : width);
        ViewCompat.animate(view).translationX(0f);
        view.setAlpha(0f);
        ViewCompat.animate(view).alpha(1f);
    }

    public final boolean isCustomStampShowing() {
        return currentView == customStampView;
    }

    public final void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
        // In fullscreen there is always a back button; otherwise it only appears while the custom
        // stamp view is current.
        header.setBackButtonVisible(fullscreen || isCustomStampShowing(), false);
        if (!fullscreen) {
            // fitSystemWindows only applies the top inset in fullscreen, so a leftover inset is
            // cleared here.
            header.setTopInset(0);
        }
        StampPickerBackground.setRoundedBackground(this, header, backgroundColor, cornerRadius, fullscreen);
        CustomStampPickerView customView = customStampView;
        int radius = cornerRadius;
        if (fullscreen) {
            // Fullscreen has no rounded corners, so a plain background color is enough.
            customView.setBackgroundColor(customView.backgroundColor);
            return;
        }
        int color = customView.backgroundColor;
        // Only the bottom corners are rounded when not in fullscreen.
        ViewCornerHelper.setRoundedBackground(customView, color,
                new float[]{0, 0, 0, 0, radius, radius, radius, radius});
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (isFullscreen) {
            header.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on both down and up, but the listener fires only on down, so one
            // press gives one callback. It is consumed even with no listener.
            if (event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
                listener.onBackRequested();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onClick(View view) {
        // Clicks from any view other than the header back button are ignored.
        if (view == header.getBackButton() && listener != null) {
            listener.onBackRequested();
        }
    }
}
