/*
 * Holds the reply to a virtual-number pool request: a RespResult status, the pool numbers as
 * strings, and a location name, all public fields with matching getters and setters. poollist
 * starts as an empty list rather than null, though setPoollist can replace it with any value, null
 * included, and toString reports result and poollist but leaves out Locationname.
 */
package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取虚拟号码池返回信息
 */
public class RespSubphonePool implements Serializable{
	/**
	 * 反馈码
	 */
	public RespResult result;
	/**
	 * 回复信息
	 */
	public ArrayList<String> poollist = new ArrayList<String>(0);;
	/**
	 * 套餐归属地
	 */
	public String Locationname;
	public String getLocationname() {
		return Locationname;
	}
	public void setLocationname(String locationname) {
		Locationname = locationname;
	}
	public RespResult getResult() {
		return result;
	}
	public void setResult(RespResult result) {
		this.result = result;
	}
	public ArrayList<String> getPoollist() {
		return poollist;
	}
	public void setPoollist(ArrayList<String> poollist) {
		this.poollist = poollist;
	}
	@Override
	public String toString() {
		return "RespSubphonePool [result=" + result + ", poollist=" + poollist
				+ "]";
	}
	
	
	
}
