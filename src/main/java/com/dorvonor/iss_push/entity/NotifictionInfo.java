/*
 * Serializable notification record that combines the content shown to the user with its task and
 * its send and download states.
 */
package com.dorvonor.iss_push.entity;

import java.io.Serializable;

public class NotifictionInfo implements Serializable{ 
	
	public int _id;
	public String title; //标题
	public String notifiction;//内容
	public String tasktime;//任务时间
	public String receiveDate;//接收时间
	public String clickDate;//点击时间
	public String name;//文件名
	public int type;//类别
	public int status;//发送状态 0：req已发送  1：resp已响应 
	public int leave; // 下载状态:0下载成功,1下载失败,2网络不可用,3服务不可用
	public String taskid;
	public int isclick;

	@Override
	public String toString() {
		return "NotifictionInfo [_id=" + _id + ", title=" + title + ", notifiction=" + notifiction + ", tasktime=" + tasktime + ", receiveDate=" + receiveDate
                          + ", clickDate=" + clickDate + ", name=" + name + "]";
	}
	
}
