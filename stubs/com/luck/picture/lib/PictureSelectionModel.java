// Stand-in for PictureSelector v2 (com.luck.picture.lib): own small replacement, a MediaStore image/video picker.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

/**
 * The picker's settings, chained from PictureSelector.openGallery and ended by forResult.
 */
public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int chooseMode;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int imageSpanCount = 4;

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        this.chooseMode = chooseMode;
    }

    /** Grid columns. */
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** PictureConfig.SINGLE or MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /**
     * Accepted for the library's API; this picker lists existing media only and has no camera
     * tile.
     */
    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    /**
     * Accepted for the library's API; the bottom controls belong to a crop screen this picker
     * does not have.
     */
    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    /**
     * Accepted for the library's API; grid items have no zoom effect here.
     */
    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    /**
     * Opens PictureSelectorActivity for a result with this request code.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.getActivity(), PictureSelectorActivity.class);
        intent.putExtra(PictureConfig.EXTRA_CHOOSE_MODE, chooseMode);
        intent.putExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, Math.max(1, maxSelectNum));
        intent.putExtra(PictureConfig.EXTRA_SELECTION_MODE, selectionMode);
        intent.putExtra(PictureConfig.EXTRA_IMAGE_SPAN_COUNT, Math.max(1, imageSpanCount));
        selector.startForResult(intent, requestCode);
    }
}
