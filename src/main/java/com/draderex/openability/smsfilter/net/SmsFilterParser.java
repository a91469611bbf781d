package com.draderex.openability.smsfilter.net;

import android.content.Context;

import com.draderex.openability.crypt.OANetCrypt;
import com.draderex.openability.log.Logger;
import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.parser.AbstractParser;
import com.draderex.openability.net.parser.ParserListener;
import com.draderex.openability.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析短信过滤的应答 smsfilterresp; 读取, 解码或解析出错时返回 null.
 */
public class SmsFilterParser extends AbstractParser<SmsFilterResult> {

	public SmsFilterParser(ParserListener parserListener, Context context) {
		setParserListener(parserListener);
		setContext(context);
	}

	@Override
	public SmsFilterResult parse(HttpResponse httpResponse) throws ParserException {
		SmsFilterResult result = null;
		try {
			InputStream is = httpResponse.getEntity().getContent();
			byte[] inbuf = InputByteArray(is, httpResponse.getEntity().getContentLength());
			String xmlStr = new String(OANetCrypt.crypt(inbuf, Cipher.DECRYPT_MODE, mContext), "UTF-8");
			Logger.d(xmlStr);
			result = parse(XmlUtil.createXmlPullParser(xmlStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public SmsFilterResult parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		SmsFilterResult result = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("smsfilterresp")) {
				result = new SmsFilterResult();
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("msgheader")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							if (parser.getName().equals("rettype")) {
								result.setRettype(Integer.parseInt(parser.nextText()));
							} else if (parser.getName().equals("retcode")) {
								result.setRetcode(Integer.parseInt(parser.nextText()));
							} else if (parser.getName().equals("retmsg")) {
								result.setRetmsg(parser.nextText());
							} else {
								XmlUtil.skipSubTree(parser);
							}
						}
					} else if (parser.getName().equals("msgbody")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							if (parser.getName().equals("status")) {
								result.setStatus(Integer.parseInt(parser.nextText()));
							} else {
								XmlUtil.skipSubTree(parser);
							}
						}
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			} else {
				XmlUtil.skipSubTree(parser);
			}
		}
		return result;
	}
}
