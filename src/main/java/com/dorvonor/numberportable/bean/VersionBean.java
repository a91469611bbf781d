package com.dorvonor.numberportable.bean;

/**
 * 版本检测接口（versionUpdate.do）返回的新版本信息
 */
public class VersionBean {
	private String MD5;
	private String pkg_url;
	/** "must" 表示强制升级 */
	private String updateMode;
	private String update_content;
	private String versionCode;
	private String versionName;

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String mD5) {
		MD5 = mD5;
	}

	public String getPkg_url() {
		return pkg_url;
	}

	public void setPkg_url(String pkg_url) {
		this.pkg_url = pkg_url;
	}

	public String getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(String updateMode) {
		this.updateMode = updateMode;
	}

	public String getUpdate_content() {
		return update_content;
	}

	public void setUpdate_content(String update_content) {
		this.update_content = update_content;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
