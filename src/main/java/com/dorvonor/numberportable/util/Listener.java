/*
 * Callback set that Global's fire methods forward to, one method per event; Global holds a single
 * implementation, registered through initListener.
 */
package com.dorvonor.numberportable.util;

public interface Listener {
	public void updateNumberList();//副号查询监听

	public void updateNumberManagerList();//号码管理监听

	public void showUpdateViceResult(int isUpdateViceSuccess);//副号修改结果监听

	public void changeTopViceNumber(boolean ifChangeToNext);//切换副号

	public void changeToViceNumberByIndex(int position);//切换副号

	public void changeContactAndMessage();//联系人和短信变更监听

	public void updateCallList();//通话记录监听

}
