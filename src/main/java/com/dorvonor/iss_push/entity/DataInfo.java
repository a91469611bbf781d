/*
 * Row holder for a task's key/value data item, with task id, task time and click flag; toString
 * prints every field.
 */
package com.dorvonor.iss_push.entity;

public class DataInfo {
	public int _id;
	public String taskid;
	public String tasktime;
	public String key;
	public String value;
	public int isclick;

	@Override
	public String toString() {
		return "_id=" + _id + ", taskid=" + taskid + ", tasktime=" + tasktime + ", key=" + key + ", value=" + value + ", isclick=" + isclick;
	}
}
