package com.talrivo.photocollage.view.ruler;

/**
 * Receives a signed distance, for example center x minus tick x.
 */
public interface ScrollChange {
    /**
     * 开始滑动
     * @param dis 滑动距离
     */
    void startScroll(int dis);
}
