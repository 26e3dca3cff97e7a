/*
 * Plain data for one font: its name, language and whether it is free.
 */
package com.talrivo.photocollage.bean;

public class Font {

	public String fontName;
	public String language;
	public boolean isFree;
	
}
