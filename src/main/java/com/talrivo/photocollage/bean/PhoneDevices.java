/*
 * Plain pair of strings for a device's name and model.
 */
package com.talrivo.photocollage.bean;

public class PhoneDevices {

	public String deviceName;
	public String deviceModel;
	
}
