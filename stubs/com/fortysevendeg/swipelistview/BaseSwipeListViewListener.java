// Stand-in for fortysevendeg's SwipeListView (not served by any registry): a listener that ignores every report.
package com.fortysevendeg.swipelistview;

/**
 * Does nothing on every report; subclasses override the ones they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }
}
