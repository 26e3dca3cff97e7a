/*
 * Event object carrying a single group name string set at construction.
 */
package com.talrivo.photocollage.bean;

public class UpdateMyWorkEvent {
    public String group;

    public UpdateMyWorkEvent(String group) {
        this.group = group;
    }
}
