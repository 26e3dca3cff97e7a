/*
 * Int constants 0 to 3 naming orientations: TOP_BOTTOM, LEFT_RIGHT, BL_TR and TL_BR.
 */
package com.talrivo.photocollage.bean;

public class Orientation {

    public static final int TOP_BOTTOM = 0;
    public static final int LEFT_RIGHT = 1;
    public static final int BL_TR = 2;
    public static final int TL_BR = 3;
}
