package com.dorvonor.numberportable.bean.contactbean;

import android.net.Uri;

import java.io.Serializable;

/**
 * 联系人的来电铃声。uriStr 为空表示默认铃声
 */
public class RingBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ringName;
	public String uriStr;
	public transient Uri uri;
}
