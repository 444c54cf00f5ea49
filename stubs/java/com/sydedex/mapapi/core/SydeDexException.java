/*
 * Stand-in for the map SDK's checked exception (the SDK cannot be had here).
 */
package com.sydedex.mapapi.core;

public class SydeDexException extends Exception {
	private static final long serialVersionUID = 1L;

	public SydeDexException(String message) {
		super(message);
	}
}
