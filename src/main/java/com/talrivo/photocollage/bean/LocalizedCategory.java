/*
 * Holds translated category names by language code; @JsonProperty fixes each JSON key, and the
 * class is Serializable.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LocalizedCategory implements Serializable {

    // note: "in" means Indonesian
    @JsonProperty("in")
    public String in;

    @JsonProperty("pt")
    public String pt;

    @JsonProperty("ru")
    public String ru;

    @JsonProperty("th")
    public String th;
}
