package com.dorvonor.numberportable.menu;

/**
 * 副号成员页面(ActivityFuHaoContactList1)选择副号的弹出窗口。页面只声明了这个类型的字段，选择副号用的是 DialogFactory.getDialogFuhaoList。
 */
public class PopupFuhaoList1 {
}
