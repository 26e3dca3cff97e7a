package com.talrivo.photocollage.video;

/**
 * 轨道类型
 * 视频or音频
 */
public enum MediaType {
    /**
     * Decoder takes the first track whose MIME type starts with "video" or "audio", matching this
     * value.
     */
    VIDEO, AUDIO
}
