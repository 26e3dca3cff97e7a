package com.talrivo.photocollage.view.ruler;

/**
 * Receives the text of the tick that the ruler settles on, for example "45".
 */
public interface ScrollSelected {
    /**
     * 选中刻度
     * @param val 选中刻度的文本值
     */
    void selected(String val);
}
