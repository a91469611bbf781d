/*
 * Turns an encrypted HTTP response into a ProductOrder. The body bytes are read, decrypted through
 * OANetCrypt using the parser's context, decoded as UTF-8 and logged, then walked with an XML pull
 * parser. The pull-parser overload expects a ProductOrderresp root. It fills the return type, code
 * and message from msgheader and an integer status from msgbody. Any failure on the way, including
 * a malformed number, ends in a null result.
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

public class ProductOrderParser extends AbstractParser<ProductOrder> {


	public ProductOrderParser(ParserListener parserListener, Context context) {
		setParserListener(parserListener);
		setContext(context);
	}

	@Override
	public ProductOrder parse(HttpResponse httpResponse) throws ParserException {
		ProductOrder lProductOrder = null;

		try {
			long contentlength = httpResponse.getEntity().getContentLength();
			InputStream lInputStream = httpResponse.getEntity().getContent();
			byte[] pResultBuffer = InputByteArray(lInputStream, contentlength);
			byte[] lDecode = OANetCrypt.crypt(pResultBuffer, Cipher.DECRYPT_MODE, mContext);
			String lXml = new String(lDecode, "UTF-8");
			Logger.d(lXml);
			XmlPullParser lParser = XmlUtil.createXmlPullParser(lXml);
			lProductOrder = parse(lParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lProductOrder;
	}

	public ProductOrder parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The parser must still be at its document start, so only a freshly created parser passes
		// this check.
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		ProductOrder lProductOrder = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("ProductOrderresp")) {
				lProductOrder = new ProductOrder();
			} else {
				XmlUtil.skipSubTree(parser);
				return lProductOrder;
			}
		} else {
			return lProductOrder;
		}

		// Each pass takes one child of the root, and nextTag returns END_TAG at the root's close,
		// which stops the loop. For example, a msgheader holding rettype 0, retcode 0 and retmsg
		// ok, followed by a msgbody holding status 1, sets those four values.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals("msgheader")) {
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("rettype")) {
						// parseInt does no trimming, so text such as " 0 " or an empty element
						// throws.
						lProductOrder.setRettype(Integer.parseInt(parser.nextText()));
					} else if (parser.getName().equals("retcode")) {
						lProductOrder.setRetcode(Integer.parseInt(parser.nextText()));
					} else if (parser.getName().equals("retmsg")) {
						lProductOrder.setRetmsg(parser.nextText());
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			} else if (parser.getName().equals("msgbody")) {
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("status")) {
						lProductOrder.setStatus(Integer.parseInt(parser.nextText()));
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			} else {
				XmlUtil.skipSubTree(parser);
			}
		}
		return lProductOrder;
	}

}
