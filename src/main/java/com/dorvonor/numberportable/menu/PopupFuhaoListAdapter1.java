package com.dorvonor.numberportable.menu;

/**
 * 选择副号的列表(DialogFactory.getDialogFuhaoList)的数据
 */
public class PopupFuhaoListAdapter1 {

	/** 一个可选的副号：id 为 calling id("-1" 表示未分组)，名称，号码 */
	public static class DialogFuhaoListAdapterBean {
		public String id;
		public String fuhao_Name_TxtValue;
		public String fuhao_Number_TxtValue;
	}
}
