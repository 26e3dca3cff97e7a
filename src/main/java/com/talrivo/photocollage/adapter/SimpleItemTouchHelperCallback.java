/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter. Drag directions follow the axes
 * the layout manager can scroll. Each gesture phase is forwarded: onItemSelect when a drag or
 * swipe starts, onItemMove for each step over another item, onItemDismiss on swipe, and
 * onItemClear on release. Long-press drag and swipe can be switched off through the setters.
 */
package com.talrivo.photocollage.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 *    Desc: 项拖动回调帮助
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperAdapter mAdapter;//对应的adapter
    private boolean isLongPressDragEnabled = true;//是否支持长按拖动
    private boolean isItemViewSwipeEnabled = true;//是否支持滑动删除

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 设置滑动类型标记
     *
     * @return 返回一个整数类型的标识，用于表示可以执行的动作以及拖拽的方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        // 根据布局管理器可滚动的方向设置拖拽方向
        if (recyclerView.getLayoutManager().canScrollHorizontally() && recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP |ItemTouchHelper.DOWN;
        } else if (recyclerView.getLayoutManager().canScrollHorizontally()) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = 0;
        }
        // Swipe flags are always 0, so no swipe direction is granted here whatever
        // isItemViewSwipeEnabled returns. A layout manager that scrolls on neither axis gets no
        // drag directions either.
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * 设置是否支持长按拖动
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return isLongPressDragEnabled;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        isLongPressDragEnabled = longPressDragEnabled;
    }

    /**
     * 设置是否支持滑动删除
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return isItemViewSwipeEnabled;
    }

    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        isItemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    /**
     * 当Item移动时回调
     *
     * @param source 移动的拖拽项的ViewHolder
     * @param target 拖拽项移动到的目的地Item项目的ViewHolder
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 1. 将adapter中的数据进行移动
        // 2. 将返回值返回
        mAdapter.onItemMove(source, target);
        // Returns true regardless of what onItemMove does, so ItemTouchHelper treats the move as
        // applied and keeps dragging from the new position.
        return true;
    }

    /**
     * 当Item滑动时触发
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        //如果不是选择的闲置时
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)  //不等于0
        {
            mAdapter.onItemSelect(viewHolder);
        }
    }
    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        // Adding 1000 ms makes the base time-based speed ramp behave as though edge scrolling
        // began a second earlier, so auto-scroll near the list edges picks up speed sooner.
        final long duration = msSinceStartScroll +1000;
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, duration);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //布局计算中时不回调
        if (!recyclerView.isComputingLayout()) {
            mAdapter.onItemClear(viewHolder);
        }
    }

}
