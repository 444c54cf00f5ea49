/*
 * Plain holder for a user's id, screen_name and name.
 */
package com.sina.aiditu.bean;

public class SinaUserInfo {
	
	public String id = null;
	public String screen_name = null;
	public String name = null;

	public SinaUserInfo() {
	}

}
