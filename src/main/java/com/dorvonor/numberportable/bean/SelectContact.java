package com.dorvonor.numberportable.bean;

import java.io.Serializable;

/**
 * 选择联系人的实体类
 */
public class SelectContact implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain holder for contact-picker rows. The fuhao fields describe that contact's fu_hao record
	 * and are set separately.
	 */
	public long contact_id;// 联系人id
	public String contactPinyin;// 联系人昵称的拼音
	public String conatactName;// 联系人昵称
	public String contactNumber;// 联系人主号
	public String colorIndex;// 联系人-对应photo的颜色index
	public String position;// 联系人的在定位条上的位置
	public String spy;// 联系人昵称的第一个字的拼音
	public int photo_id;// 联系人图片id

	public String fuhaonameValue;// fu_hao的名称
	public String fu_hao_number;// fu_hao的号码
	public String calling_id;// fu_hao的calling_id
	public String sort_key;// fu_hao的排序key

}
