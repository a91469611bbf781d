package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 版本检测返回信息：result.id 为 "1" 表示成功；force 不为空须强制升级，latest 为最新版本，都为空表示已是最新
 */
public class RespVersion implements Serializable {
	public RespResult result;
	public Version force;
	public Version latest;

	public static class Version implements Serializable {
		public String version;
		public String desc;
		public String url;

		@Override
		public String toString() {
			return "Version [version=" + version + ", desc=" + desc + ", url=" + url + "]";
		}
	}

	@Override
	public String toString() {
		return "RespVersion [result=" + result + ", force=" + force + ", latest=" + latest + "]";
	}
}
