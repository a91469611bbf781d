/*
 * Row holder for a received message: title, body text, receive and click times, name and type,
 * plus the task id, task time and click flag that tie it to a task.
 */
package com.dorvonor.iss_push.entity;

public class MessageInfo {
	
	public int _id;
	public String title;
	public String notifiction;
	public String receiveDate;
	public String clickDate;
	public String name;
	public int type;

	public String taskid;
	public String tasktime;
	public int isclick;

	@Override
	public String toString() {
		return "_id=" + _id + ", title=" + title + ", notifiction=" + notifiction + ", receiveDate=" + receiveDate + ", clickDate=" + clickDate
				+ ", name=" + name + ", type=" + type + ", taskid=" + taskid + ", tasktime=" + tasktime + ", isclick=" + isclick;
	}
}
