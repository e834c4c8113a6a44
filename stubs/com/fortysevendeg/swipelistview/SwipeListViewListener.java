// Stand-in for fortysevendeg's SwipeListView (not served by any registry): the listener the list reports to.
package com.fortysevendeg.swipelistview;

/**
 * What a SwipeListView reports: taps on a row's front (the visible part).
 */
public interface SwipeListViewListener {
    void onClickFrontView(int position);
}
