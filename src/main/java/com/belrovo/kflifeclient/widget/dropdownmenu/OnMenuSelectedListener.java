package com.belrovo.kflifeclient.widget.dropdownmenu;

import android.view.View;

/**
 * 菜单点击监听器
 */
public interface OnMenuSelectedListener {
    /**
     *
     * @param menuView 点击的菜单view
     * @param position 菜单索引值，相对menu的顺序
     * @param id menu_id
     */
    public void onSelected(View menuView, int position, int id);
}
