/*
 * Describes one sidebar menu entry: the fragment class to show, dark and light icon resource ids,
 * a text resource id and a menu resource id. A mutable selected flag starts false on construction.
 * Only the selected flag and mMenuResId are non-final, and only the selected flag has a setter.
 */
package com.obrilor.video.pad.domain;

/**
 * 侧边栏菜单项
 *
 */
public class PersonalSideBarItem {

	/** 暗色显示ICON */
	private final int mDarkIcon;

	/** 亮色显示ICON */
	private final int mLightIcon;

	/** 名称 */
	private final int mText;

	/** fragment */
	private final Class<?> mFragmentClass;

	/** 是否选中 */
	private boolean mIsSelected;

	private int mMenuResId;

	/**
	 * @param fragmentClass
	 * @param darkIcon
	 * @param lightIcon
	 * @param text
	 * @param resId
	 */
	public PersonalSideBarItem(Class<?> fragmentClass, int darkIcon,
			int lightIcon, int text, int resId) {
		this.mFragmentClass = fragmentClass;
		this.mDarkIcon = darkIcon;
		this.mLightIcon = lightIcon;
		this.mText = text;
		this.mMenuResId = resId;
		// Every new entry starts unselected; a caller must mark one selected explicitly.
		this.mIsSelected = false;
	}

	public int getDarkIcon() {
		return mDarkIcon;
	}

	public int getLightIcon() {
		return mLightIcon;
	}

	public int getText() {
		return mText;
	}

	public Class<?> getFragmentClass() {
		return mFragmentClass;
	}

	public boolean getIsSelected() {
		return mIsSelected;
	}

	public int getMenuResId()
	{
	    return mMenuResId;
	}
	/**
	 * @param isSelected
	 *            the isSelected to set
	 */
	public void setIsSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}
}
