package com.dorvonor.numberportable.callrecord;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 拨号盘号码输入框，内容由拨号键写入
 */
public class VoipDialSmartEditText extends EditText {

	public VoipDialSmartEditText(Context context) {
		super(context);
	}

	public VoipDialSmartEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
