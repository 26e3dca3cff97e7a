/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package com.talrivo.photocollage.bean.event;

public class BgUpdateEvent {
}
