/*
 * Decrypts an HTTP response body and parses the packagequeryresp XML inside it into a PPackage.
 * parse(HttpResponse) reads the body, logs it and decrypts it through OANetCrypt.crypt with the
 * constant 2 and the context from the constructor. It then hands UTF-8 text to
 * parse(XmlPullParser), which fills rettype, retcode and retmsg from msgheader and builds one
 * VPackage per package element under msgbody/packagelist.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户手机号流量包查询
 * 
 */
public class PPackageByPhoneParser extends AbstractParser<PPackage> {

	public PPackageByPhoneParser(ParserListener listener,Context context) {
		setParserListener(listener);
		setContext(context);
	}

	@Override
	public PPackage parse(HttpResponse response) throws ParserException {
		
		PPackage entity = null;
		
		try {
			long len = response.getEntity().getContentLength();
			InputStream is = response.getEntity().getContent();
			byte[] body = InputByteArray(is, len);
			
			// The raw body is logged as UTF-8 text before decryption; the parsed XML comes only
			// from the decrypted bytes below.
			String retString = new String(body,"UTF-8");
			Logger.d("body len = " + body.length);
			Logger.d(retString);
			
			String sContent = new String(OANetCrypt.crypt(body,2,mContext),"UTF-8");
            

            Logger.d(sContent);
            XmlPullParser xmlParser = XmlUtil.createXmlPullParser(sContent);
            entity = parse(xmlParser);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Must start at START_DOCUMENT. Returns null when the first element is not packagequeryresp.
	 * If msgbody or packagelist is absent, it returns a PPackage with no VPackages list set.
	 */
	public PPackage parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		PPackage pack = null;
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("packagequeryresp")) {
				pack = new PPackage();

				while (parser.nextTag() == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (name.equals("msgheader")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("rettype")) {
								pack.setRettype(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retcode")) {
								pack.setRetcode(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retmsg")) {
								pack.setRetmsg(parser.nextText());
							}else{
								XmlUtil.skipSubTree(parser);
							}
						}
					}else if (name.equals("msgbody")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("packagelist")) {
								// Only the last packagelist element survives, because each one
								// builds a new list and setVPackages replaces the previous one.
								List<PPackage.VPackage> list = new ArrayList<PPackage.VPackage>();
								PPackage.VPackage package3;
								while (parser.nextTag() == XmlPullParser.START_TAG) {
									name = parser.getName();
									if (name.equals("package")) {
										package3 = new PPackage.VPackage();
										while (parser.nextTag() == XmlPullParser.START_TAG) {
											name = parser.getName();
											// All six fields are kept as strings exactly as read,
											// including leftflow and contain, so a value such as
											// 1024 is stored as the text "1024". Unknown children
											// are skipped.
											if (name.equals("type")) {
												package3.setType(parser.nextText());
											} else if (name.equals("currname")) {
												package3.setCurrname(parser.nextText());
											} else if (name.equals("nextname")) {
												package3.setNextname(parser.nextText());
											} else if (name.equals("leftflow")) {
												package3.setLeftflow(parser.nextText());
											} else if (name.equals("unit")) {
												package3.setUnit(parser.nextText());
											} else if (name.equals("contain")) {
												package3.setContain(parser.nextText());
											} else {
												XmlUtil.skipSubTree(parser);
											}
										}
										// Entries keep document order; a package element with no
										// children still adds an empty VPackage.
										list.add(package3);
									} else {
										XmlUtil.skipSubTree(parser);
									}
								}
								pack.setVPackages(list);
							} else {
								XmlUtil.skipSubTree(parser);
							}
						}
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			}else {
				XmlUtil.skipSubTree(parser);
			}
			
		}
		return pack;
	}
}
