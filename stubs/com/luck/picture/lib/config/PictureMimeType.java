// Stand-in for PictureSelector v2 (com.luck.picture.lib): own small replacement, a MediaStore image/video picker.
package com.luck.picture.lib.config;

import java.util.Locale;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Images and videos. */
    public static int ofAll() {
        return PictureConfig.TYPE_ALL;
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    /**
     * The kind of a MIME type such as LocalMedia.getPictureType() gives: 2 for video/*, 3 for
     * audio/*, otherwise (images, unknown or null) 1.
     */
    public static int isPictureType(String pictureType) {
        if (pictureType != null) {
            String type = pictureType.toLowerCase(Locale.ROOT);
            if (type.startsWith("video/")) {
                return PictureConfig.TYPE_VIDEO;
            }
            if (type.startsWith("audio/")) {
                return PictureConfig.TYPE_AUDIO;
            }
        }
        return PictureConfig.TYPE_IMAGE;
    }
}
