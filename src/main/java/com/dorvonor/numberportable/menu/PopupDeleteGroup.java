package com.dorvonor.numberportable.menu;

/**
 * 移除分组成员页面(ActivityContactGroupRemoveContact)的弹出菜单。页面只声明了这个类型的字段，没有创建它。
 */
public class PopupDeleteGroup {
}
