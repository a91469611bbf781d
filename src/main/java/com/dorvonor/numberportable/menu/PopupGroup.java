package com.dorvonor.numberportable.menu;

/**
 * 分组管理页面(ActivityContactGroup)的弹出菜单。页面只声明了这个类型的字段，没有创建它。
 */
public class PopupGroup {
}
