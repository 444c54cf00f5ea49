/*
 * Abstract base for serializable beans that fill themselves from a JSONObject and render JSON
 * text.
 */
package com.sina.aiditu.bean;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseBean<T> implements Serializable {

	private static final long serialVersionUID = -1L;

	public abstract String toJSON();

	public abstract BaseBean<T> parseJSON(JSONObject jsonObject);
}
