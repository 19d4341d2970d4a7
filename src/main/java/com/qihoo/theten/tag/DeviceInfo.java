/*
 * Plain record of screen metrics and device make, sent to the page as JSON.
 */
package com.qihoo.theten.tag;

import java.io.Serializable;

public final class DeviceInfo implements Serializable{
	public int wPixel;
	public int hPixel;
	public int densityDPI;
	public float density;
	public String brand;
	public String model;
	
}
