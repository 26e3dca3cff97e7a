/*
 * Links a ruler's label list to the x positions of its drawn ticks and turns scroll positions into
 * a selected label. setScope fills texts from start to end in offSet steps. The drawing side then
 * reports each tick's x through addPoint, in the same order, so texts[i] pairs with mPoints[i].
 * Once both lists are the same size, the current label is scrolled to the center through
 * ScrollChange. getScrollDistance snaps a center position to the nearest tick.
 * setCurrentText(String) scrolls by the gap between the old and new ticks. After destroy the lists
 * are null, so later list calls throw NullPointerException.
 */
package com.talrivo.photocollage.view.ruler;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 标尺辅助类
 */

public class RulerHelper {
    /**
     * Group of five ticks last seen by isLongLine. It persists between calls, so results depend on
     * call order.
     */
    private int currentLine = -1;
    private int lineNumbers;//所有的刻度的数量
    private int offSet = 500;//两个点的相差值
    private String currentText;
    private List<String> texts = new ArrayList<>();//所有刻度数据
    private List<Integer> mPoints = new ArrayList<>();//所有刻度点的位置
    private ScrollChange scrollChange;
    private int mCenterPointX;

    public RulerHelper(ScrollChange scrollChange) {
        this.scrollChange = scrollChange;
    }

    public int getCounts() {
        return lineNumbers;
    }

    public String getCurrentText() {
        return currentText;
    }

    /**
     * 设置刻度画布中点
     * @param centerPointX 刻度画布中点
     */
    public void setCenterPoint(int centerPointX) {
        mCenterPointX = centerPointX;
    }

    /**
     * 是否是长刻度
     * @return 长刻度时true
     */
    public boolean isLongLine(int lineNumber) {
        //lineNumber:0  0
        //lineNumber:1  0
        //lineNumber:2  0
        //lineNumber:3  0
        //lineNumber:4  0
        //lineNumber:5  1
        //lineNumber:6  1
        //lineNumber:7  1
        int l = lineNumber / 5;
        // Returns true only for the first call within each group of five. Calls with 0 through 7
        // give true, four falses, true, false, false. Calling again with the same group gives
        // false.
        if (currentLine == l) {
            return false;
        }
        currentLine = l;
        return true;
    }

    /**
     * 获取range 获取所有文本值
     * @param start 开始值 例如:0
     * @param end 结束值 例如:10000
     * @param offSet 两个值的相差值 例如: 500,即一个大间隔是2500,小间隔是500.
     */
    public void setScope(int start, int end, int offSet) {
        if (offSet != 0) {
            this.offSet = offSet;
        }
        // Counts intervals, not labels. 0 to 10000 by 500 gives 20, while texts gets 21 labels. 0
        // to 1100 by 500 gives 2, with labels 0, 500 and 1000.
        lineNumbers = (end - start) / (this.offSet/1);
        // Appends without clearing, so a second call adds labels after the first set.
        for (int i = start; i <= end; i += this.offSet) {
            texts.add(String.valueOf(i));
        }
    }

    /**
     * 根据索引获取文本值
     */
    public String getTextByIndex(int index) {
        return ((index >= 0) && (index < texts.size())) ? texts.get(index) : "";
    }

    public int getCenterPointX() {
        return mCenterPointX;
    }

    /**
     * Goes through the String overload, so it also scrolls to the new label.
     */
    public void setCurrentItem(String s) {
        setCurrentText(s);
    }

    /**
     * 设置当前文本值
     * @param index 刻度索引
     */
    public void setCurrentText(int index) {
        // Sets the label without scrolling. getScrollDistance uses this so that snapping starts no
        // second scroll. An out-of-range index keeps the old label.
        if ((index >= 0) && (index < texts.size())) {
            currentText = texts.get(index);
        }
    }

    /**
     * 设置当前文本值
     * @param s 刻度文本值
     */
    public void setCurrentText(String s) {
        // The old index must be read before currentText is replaced, because the scroll is the gap
        // between the two ticks.
        int lastIndex = texts.indexOf(currentText);
        Log.e("RulerHelper","currentText: "+currentText);
        this.currentText = s;
        Log.e("RulerHelper","currentText: "+currentText);
        int currentIndex = texts.indexOf(currentText);
        // Scrolls only when both labels are in texts and both ticks are recorded. An unknown label
        // is still stored but causes no scroll.
        if (currentIndex >= 0 && lastIndex >= 0 &&
                currentIndex < mPoints.size() && lastIndex < mPoints.size()) {
            int currentX = mPoints.get(currentIndex);
            int lastX = mPoints.get(lastIndex);
            if (currentX >= 0) {
                Log.e("RulerHelper","lastX: "+lastX+" currentX: "+currentX+" index: "+currentIndex);
                // An old tick at 300 and a new one at 800 scroll by -500.
                scrollChange.startScroll(lastX-currentX);
            }
        }
    }

    /**
     * 获取滑动距离
     */
    public int getScrollDistance(int centerPoint) {
        // Snaps to the nearest tick and returns the offset from it: negative before the first
        // tick, positive past the last. Ticks 100 and 200 with center 160: mid 50, dis 60, so it
        // selects the next tick and returns -40. Assumes mPoints ascend. A center exactly on the
        // first tick selects it and returns 0.
        for (int i = 0; i < mPoints.size(); i++) {
            int currentPoint = mPoints.get(i);
            if (i == 0 && centerPoint <= currentPoint) {//当滑动的位置小于第一个点时,设置第一个点为选中点
                setCurrentText(0);
                return centerPoint - currentPoint;
            } else if (i == mPoints.size() - 1 && centerPoint > currentPoint) {//当滑动的位置超过最后一个点时,设置最后一个点为选中点
                setCurrentText(texts.size() - 1);
                return centerPoint - currentPoint;
            } else {
                int next = i + 1;
                if (next < mPoints.size()) {
                    int nextPoint = mPoints.get(next);
                    if (centerPoint > currentPoint && centerPoint <= nextPoint) {
                        int mid = (nextPoint - currentPoint) / 2;
                        int dis = centerPoint - currentPoint;
                        if (dis > mid) {//大于两个点的中间位置为第二个点
                            setCurrentText(next);
                            return centerPoint - nextPoint;
                        } else {//否则为第一个点
                            setCurrentText(i);
                            return dis;
                        }
                    }
                }
            }
        }
        // Reached when no ticks are recorded. The selection is left unchanged.
        return 0;
    }

    /**
     * 添加刻度
     */
    public void addPoint(int x) {
        // Ticks must arrive in label order. The centering scroll fires once, when the count
        // reaches the label count exactly. Further points make the counts differ, so it does not
        // fire again.
        mPoints.add(x);
        if (mPoints.size() == texts.size()) {
            if (scrollChange != null) {
                // currentText starts as null, giving index -1, so nothing scrolls until a label
                // has been set.
                int index = texts.indexOf(currentText);
                if (index >= 0) {
                    int currentX = mPoints.get(index);
                    if (currentX >= 0) {
                        Log.e("RulerHelper1","mCenterPointX: "+mCenterPointX+" currentX: "+currentX+" index: "+index);
                        // A center at 540 and a tick at 1040 scroll by -500.
                        scrollChange.startScroll(mCenterPointX - currentX);
                    }
                }
            }
        }
    }

    /**
     * 刻度是否已就绪可以滑动
     * @return boolean
     */
    public boolean isFull() {
        return texts.size() == mPoints.size();
    }

    /**
     * 销毁时调用此方法
     */
    public void destroy() {
        mPoints.clear();
        texts.clear();
        // Nulled rather than left empty, so isFull and the other list users throw after destroy.
        mPoints = null;
        texts = null;
        scrollChange = null;
    }
}
