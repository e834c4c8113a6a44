// Stand-in for fortysevendeg's SwipeListView (not served by any registry): a listener that ignores every report.
package com.fortysevendeg.swipelistview;

/**
 * Does nothing on every report; subclasses override the ones they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
    @Override
    public void onClickFrontView(int position) {
    }
}
