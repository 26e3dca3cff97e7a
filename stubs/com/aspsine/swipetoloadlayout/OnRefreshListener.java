// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): own small replacement.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
