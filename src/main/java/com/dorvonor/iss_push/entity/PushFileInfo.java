/*
 * Row holder recording a received file's full path and name against a task id, task time and click
 * flag.
 */
package com.dorvonor.iss_push.entity;

public class PushFileInfo {
	public int _id;
	public String taskid;
	public String tasktime;
	public String fileAllPath;
	public String fileName;
	public int isclick;

	@Override
	public String toString() {
		return "_id=" + _id + ", taskid=" + taskid + ", tasktime=" + tasktime + ", fileAllPath=" + fileAllPath + ", fileName=" + fileName + ", isclick="
				+ isclick;
	}
}
