/*
 * Event object carrying a single name string set at construction.
 */
package com.talrivo.photocollage.bean;

public class VipStateChangeEvent {
    public String name;

    public VipStateChangeEvent(String name) {
        this.name = name;
    }
}
