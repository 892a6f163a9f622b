/*
 * Serializable colour triple with public red, green and blue integer components.
 */
package com.soldanix.entity;

import java.io.Serializable;

/**
 * RGB
 */

public class RGB implements Serializable {

	private static final long serialVersionUID = 7732974232730229046L;
	
	public int R;
	public int G;
	public int B;
}
