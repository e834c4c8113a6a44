// Stand-in for fortysevendeg's SwipeListView (not served by any registry): the listener the list reports to.
package com.fortysevendeg.swipelistview;

/**
 * What a SwipeListView reports: rows opened and closed by a swipe, and taps on a row's front
 * (the visible part) and back (the actions a swipe reveals).
 */
public interface SwipeListViewListener {
    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onChoiceChanged(int position, boolean selected);
}
