/*
 * Reads an encrypted HTTP response into an SmsPort. The body is read, decrypted with OANetCrypt,
 * decoded as UTF-8, logged and then parsed with a pull parser. The pull-parser overload expects a
 * root named smsportresp. From msgheader it sets rettype, retcode and retmsg, and from msgbody it
 * sets port and content from ewlanport and ewlancontent. Errors anywhere in the chain give null.
 */
package com.draderex.openability.yznl.net;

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

public class SmsPortParser extends AbstractParser<SmsPort> {


	public SmsPortParser(ParserListener parserListener, Context context) {
		setParserListener(parserListener);
		setContext(context);
	}


	@Override
	public SmsPort parse(HttpResponse httpResponse) throws ParserException {
		SmsPort lSmsPort = null;

		try {
			long contentlength = httpResponse.getEntity().getContentLength();
			InputStream lInputStream = httpResponse.getEntity().getContent();
			byte[] pResultBuffer = InputByteArray(lInputStream, contentlength);
			byte[] lDecode = OANetCrypt.crypt(pResultBuffer, Cipher.DECRYPT_MODE, mContext);
			String lXml = new String(lDecode, "UTF-8");
			Logger.d(lXml);
			XmlPullParser lParser = XmlUtil.createXmlPullParser(lXml);
			lSmsPort = parse(lParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lSmsPort;
	}

	public SmsPort parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		// This check throws unless the parser has not yet been advanced.
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		SmsPort lSmsPort = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			// The root is matched in lowercase, so SmsPortResp would be skipped and give null.
			if (parser.getName().equals("smsportresp")) {
				lSmsPort = new SmsPort();
			} else {
				XmlUtil.skipSubTree(parser);
				return lSmsPort;
			}
		} else {
			return lSmsPort;
		}

		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("msgheader")) {
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("rettype")) {
						lSmsPort.setRettype(Integer.parseInt(parser.nextText()));
					} else if (parser.getName().equals("retcode")) {
						lSmsPort.setRetcode(Integer.parseInt(parser.nextText()));
					} else if (parser.getName().equals("retmsg")) {
						lSmsPort.setRetmsg(parser.nextText());
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			} else if (parser.getName().equals("msgbody")) {
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					// ewlanport is stored as text without a numeric conversion, so unlike status
					// fields it cannot make the parse fail through parseInt.
					if (parser.getName().equals("ewlanport")) {
						lSmsPort.setPort(parser.nextText());
					} else if (parser.getName().equals("ewlancontent")) {
						lSmsPort.setContent(parser.nextText());
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			} else {
				XmlUtil.skipSubTree(parser);
			}
		}
		return lSmsPort;
	}


}
