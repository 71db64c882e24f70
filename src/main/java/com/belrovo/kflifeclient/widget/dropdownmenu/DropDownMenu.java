/*
 * An empty View subclass that has only the layout-inflation constructor and draws or handles
 * nothing itself.
 */
package com.belrovo.kflifeclient.widget.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉菜单（圈子页保留的字段类型）
 */
public class DropDownMenu extends View {

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
