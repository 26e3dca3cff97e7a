/*
 * Pairs a template id, kept here as a String, with an integer score.
 */
package com.talrivo.photocollage.bean.template.entity;

public class TemplateRank {


    public String templateId;
    public int score;

}
