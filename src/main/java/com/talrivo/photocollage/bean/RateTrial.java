/*
 * A class with no fields or methods beyond an empty public constructor.
 */
package com.talrivo.photocollage.bean;

public class RateTrial {

	public RateTrial() {
		
	}
}
