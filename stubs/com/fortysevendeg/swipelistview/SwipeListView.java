// Stand-in for fortysevendeg's SwipeListView (not served by any registry): a ListView whose rows slide open with a
// horizontal swipe and that reports row taps to its SwipeListViewListener.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Each row holds a back view (its actions) under a front view. A tap on a row that is not opened
 * is reported as onClickFrontView. With the reveal action, a swipe to the left slides the row's front view aside
 * until offsetLeft pixels of it stay visible (the row is "opened"); closeOpenedItems slides it back.
 * With the choice action a swipe toggles the row's checked state instead. The front view is the
 * row child with the id named by frontViewId ("front" in the app's resources unless set).
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_CHOICE = 2;

    private SwipeListViewListener listener;
    private float offsetLeft;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private int swipeActionRight = SWIPE_ACTION_REVEAL;
    private boolean openOnLongPress = true;
    private long animationTime = 200;
    private int frontViewId;
    private int openedPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private final int touchSlop;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        frontViewId = context.getResources().getIdentifier("front", "id", context.getPackageName());
        super.setOnItemClickListener(this::onRowClicked);
        super.setOnItemLongClickListener(this::onRowLongClicked);
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Single choice: at most one row is checked at a time.
     */
    public void setSingleChoise(boolean singleChoice) {
        setChoiceMode(singleChoice ? CHOICE_MODE_SINGLE : CHOICE_MODE_NONE);
    }

    /**
     * How much of an opened row's front view stays visible, in pixels.
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeActionLeft(int action) {
        this.swipeActionLeft = action;
    }

    public void setSwipeActionRight(int action) {
        this.swipeActionRight = action;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    /**
     * Slides the opened row, if any, back into place.
     */
    public void closeOpenedItems() {
        if (openedPosition == INVALID_POSITION) {
            return;
        }
        int position = openedPosition;
        openedPosition = INVALID_POSITION;
        View front = frontOf(position);
        if (front != null) {
            front.animate().translationX(0).setDuration(animationTime).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = downPosition != INVALID_POSITION;
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    boolean toRight = event.getX() > downX;
                    swipe(downPosition, toRight ? swipeActionRight : swipeActionLeft);
                    return true;
                }
                // A row holding focusable views (buttons) gets no item click from the ListView,
                // so the tap is reported here.
                View row = getChildAt(downPosition - getFirstVisiblePosition());
                if (row != null && row.hasFocusable()
                        && pointToPosition((int) event.getX(), (int) event.getY()) == downPosition) {
                    onRowClicked(this, row, downPosition, getItemIdAtPosition(downPosition));
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void swipe(int position, int action) {
        if (action == SWIPE_ACTION_REVEAL) {
            if (openedPosition != position) {
                closeOpenedItems();
            }
            View front = frontOf(position);
            if (front != null) {
                front.animate().translationX(offsetLeft - front.getWidth()).setDuration(animationTime).start();
            }
            openedPosition = position;
        } else if (action == SWIPE_ACTION_CHOICE) {
            setItemChecked(position, !isItemChecked(position));
        }
    }

    private View frontOf(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        View front = frontViewId == 0 ? null : row.findViewById(frontViewId);
        return front == null ? row : front;
    }

    private void onRowClicked(AdapterView<?> parent, View view, int position, long id) {
        // A tap on an opened row lands on its back view (its actions), not on the front.
        if (listener != null && openedPosition != position) {
            listener.onClickFrontView(position);
        }
    }

    private boolean onRowLongClicked(AdapterView<?> parent, View view, int position, long id) {
        if (!openOnLongPress || swipeActionLeft != SWIPE_ACTION_REVEAL) {
            return false;
        }
        swipe(position, SWIPE_ACTION_REVEAL);
        return true;
    }
}
