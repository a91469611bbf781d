package com.draderex.openability.net.parser;

import android.content.Context;

import com.draderex.openability.net.datatype.Rsp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractParser<T extends Rsp> implements Parser<T> {

	protected Context mContext;
	protected ParserListener mParserListener;

	public void setContext(Context context) {
		mContext = context;
	}

	public void setParserListener(ParserListener parserListener) {
		mParserListener = parserListener;
	}

	/**
	 * 读完整个应答体并关闭流; length 为应答头里的长度, 没有时为 -1.
	 */
	protected byte[] InputByteArray(InputStream is, long length) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(length > 0 ? (int) length : 1024);
		try {
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return os.toByteArray();
	}
}
