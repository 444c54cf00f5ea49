/*
 * Plain holder for a result, code and reason string.
 */
package com.sina.aiditu.bean;

public class ResultBean {
	
	public String result = null;
	public String code = null;
	public String reason = null;

	public ResultBean() {
	}

}
