// Stand-in for PictureSelector v2 (com.luck.picture.lib): own small replacement, a MediaStore image/video picker.
package com.luck.picture.lib.config;

/**
 * Constants shared by the selection model, the picker activity and the result.
 */
public final class PictureConfig {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    /** selectionMode: one item, returned as soon as it is tapped. */
    public static final int SINGLE = 1;
    /** selectionMode: up to maxSelectNum items, returned with Done. */
    public static final int MULTIPLE = 2;

    /** Result Intent extra: ArrayList of LocalMedia, in the order they were chosen. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    /** Request extras read by PictureSelectorActivity. */
    public static final String EXTRA_CHOOSE_MODE = "extra_choose_mode";
    public static final String EXTRA_MAX_SELECT_NUM = "extra_max_select_num";
    public static final String EXTRA_SELECTION_MODE = "extra_selection_mode";
    public static final String EXTRA_IMAGE_SPAN_COUNT = "extra_image_span_count";

    private PictureConfig() {
    }
}
