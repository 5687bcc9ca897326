/*
 * A serializable holder for the columns of one scheduler action, filled field by field through its
 * setters and read through its getters. It has no logic and checks no values. An unset String
 * field reads null, an unset int reads 0, and selectiveRefresh starts false.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * A scheduler action of the SKDACTION table: what it acts on, its dialog, its menu place and its licence.
 */
public class SKDActionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The uid is boxed, so null can mark a uid that was never set, unlike the int icon sizes,
	 * which default to 0.
	 */
	private Long uid;
	private String actionName;
	private String objectName;
	private String sKDObjectName;
	private String dialogName;
	/**
	 * Held as a String, not a boolean, so each caller decides what its value means.
	 */
	private String multiRec;
	/**
	 * Also a String, so if menu orders are compared as text, "10" sorts before "9".
	 */
	private String menuOrder;
	private String frame;
	private String license;
	private String useWith;
	private String icon;
	/**
	 * The icon sizes are plain ints, so an action whose sizes were never set reads 0 for both
	 * width and height.
	 */
	private int iconWidth;
	private int iconHeigth;
	private String iconType;
	private String iconConfig;
	private String appletClassName;
	private String skdClassName;
	private String title;
	private boolean selectiveRefresh;

	/**
	 * Returns the boxed value, so a caller that unboxes it to a long throws NullPointerException
	 * while the uid is unset.
	 */
	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getSKDObjectName() {
		return sKDObjectName;
	}

	public void setSKDObjectName(String sKDObjectName) {
		this.sKDObjectName = sKDObjectName;
	}

	public String getDialogName() {
		return dialogName;
	}

	public void setDialogName(String dialogName) {
		this.dialogName = dialogName;
	}

	public String getMultiRec() {
		return multiRec;
	}

	public void setMultiRec(String multiRec) {
		this.multiRec = multiRec;
	}

	public String getMenuOrder() {
		return menuOrder;
	}

	public void setMenuOrder(String menuOrder) {
		this.menuOrder = menuOrder;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getUseWith() {
		return useWith;
	}

	public void setUseWith(String useWith) {
		this.useWith = useWith;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIconwidth() { // named as its caller (the large-schedule view) reads it
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeigth() {
		return iconHeigth;
	}

	public void setIconHeigth(int iconHeigth) {
		this.iconHeigth = iconHeigth;
	}

	public String getIconType() {
		return iconType;
	}

	public void setIconType(String iconType) {
		this.iconType = iconType;
	}

	public String getIconConfig() {
		return iconConfig;
	}

	public void setIconConfig(String iconConfig) {
		this.iconConfig = iconConfig;
	}

	public String getAppletClassName() {
		return appletClassName;
	}

	public void setAppletClassName(String appletClassName) {
		this.appletClassName = appletClassName;
	}

	public String getSkdClassName() {
		return skdClassName;
	}

	public void setSkdClassName(String skdClassName) {
		this.skdClassName = skdClassName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelectiveRefresh() {
		return selectiveRefresh;
	}

	public void setSelectiveRefresh(boolean selectiveRefresh) {
		this.selectiveRefresh = selectiveRefresh;
	}

}
