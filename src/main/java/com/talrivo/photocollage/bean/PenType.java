/*
 * Three drawing tool kinds; their declared order fixes the ordinals 0, 1 and 2.
 */
package com.talrivo.photocollage.bean;

public enum PenType {

    NITE,
    PEN,
    ERASER,
}
