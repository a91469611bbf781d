/*
 * Decrypts an HTTP response and reads a WhitePhone from it. The flow is the same as the other
 * parsers here: read the bytes, decrypt them with OANetCrypt, decode them as UTF-8, log them and
 * pull-parse them. Under a whitephoneresp root only msgheader is read, supplying rettype, retcode
 * and retmsg. msgbody and all other children are skipped, so the result carries only the header
 * fields.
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

public class WhitePhoneParser extends AbstractParser<WhitePhone> {


	public WhitePhoneParser(ParserListener parserListener, Context context) {
		setParserListener(parserListener);
		setContext(context);
	}


	@Override
	public WhitePhone parse(HttpResponse httpResponse) throws ParserException {
		WhitePhone lWhitePhone = null;

		try {
			long contentlength = httpResponse.getEntity().getContentLength();
			InputStream lInputStream = httpResponse.getEntity().getContent();
			byte[] pResultBuffer = InputByteArray(lInputStream, contentlength);
			byte[] lDecode = OANetCrypt.crypt(pResultBuffer, Cipher.DECRYPT_MODE, mContext);
			String lXml = new String(lDecode, "UTF-8");
			Logger.d(lXml);
			XmlPullParser lParser = XmlUtil.createXmlPullParser(lXml);
			// Exceptions thrown inside parse(XmlPullParser), such as a non-numeric retcode, are
			// caught below and turn into a null result.
			lWhitePhone = parse(lParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lWhitePhone;
	}

	public WhitePhone parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		WhitePhone lWhitePhone = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			// A mismatched root name returns null after skipping that element.
			if (parser.getName().equals("whitephoneresp")) {
				lWhitePhone = new WhitePhone();
			} else {
				XmlUtil.skipSubTree(parser);
				return lWhitePhone;
			}
		} else {
			return lWhitePhone;
		}

		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("msgheader")) {
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("rettype")) {
						// The text must be a bare integer, because leading or trailing whitespace
						// makes parseInt throw.
						lWhitePhone.setRettype(Integer.parseInt(parser.nextText()));
					} else if (parser.getName().equals("retcode")) {
						lWhitePhone.setRetcode(Integer.parseInt(parser.nextText()));
					} else if (parser.getName().equals("retmsg")) {
						lWhitePhone.setRetmsg(parser.nextText());
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			} else {
				// msgbody falls into this branch, so any body content is ignored.
				XmlUtil.skipSubTree(parser);
			}
		}

		return lWhitePhone;
	}


}
