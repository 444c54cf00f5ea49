/*
 * Holds one popup option's label and selection flag, set through getters and setters instead of
 * JSON.
 */
package com.sina.aiditu.bean;

import org.json.JSONObject;

public class TitlePopupBean extends BaseBean<TitlePopupBean> {

	public TitlePopupBean() {
	}

	private String optionsName;

	/**
	 * Because this is a Boolean wrapper, getIsSelected returns null until setIsSelected is called.
	 */
	private Boolean isSelected;

	public String getOptionsName() {
		return optionsName;
	}

	public void setOptionsName(String optionsName) {
		this.optionsName = optionsName;
	}

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		return "TitlePopupBean [optionsName=" + optionsName + ", isSelected="
				+ isSelected + "]";
	}

	@Override
	public BaseBean<TitlePopupBean> parseJSON(JSONObject jsonObject) {
		return null;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
