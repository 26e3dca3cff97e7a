/*
 * Kinds of items the app handles, from single assets to their group types and a few other
 * sections.
 */
package com.talrivo.photocollage.bean;

public enum ItemType {
    CLASSIFY,

    FILTER,
    BACKGROUND,
    TEMPLATE,
    FEED,
    MYSTORY,
    COLOR,
    FONT,
    FRAME,

    STICKER_GROUP,
    MATERAIL_GROUP,
    BACKGROUND_GROUP,
    FRAME_GROUP,
    FILTER_GROUP,

    MATERAIL,
    STICKER
}
