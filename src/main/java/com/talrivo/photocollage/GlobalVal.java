/*
 * Holds three process-wide strings in static fields; reset sets every one back to null.
 */
package com.talrivo.photocollage;

public class GlobalVal {

    public static String msg_source;
    public static String params;
    public static String op;


    public static void reset(){

        msg_source = null;
        params = null;
        op = null;
    }
}
