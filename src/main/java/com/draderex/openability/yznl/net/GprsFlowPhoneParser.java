/*
 * Maps an encrypted gprsflowqueryresp response onto a GprsFlow, using the same steps and element
 * layout as GprsFlowParser. parse(HttpResponse) buffers the body and decrypts it with
 * OANetCrypt.crypt, using the constant 2 and the context stored at construction. It decodes the
 * result as UTF-8 and feeds it to parse(XmlPullParser), which fills the header fields and the
 * GprsPackage list.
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
 * 用手机号GPRS流量包查询
 * 
 */
public class GprsFlowPhoneParser extends AbstractParser<GprsFlow> {

	/**
	 * Stores the listener and context on the base class; mContext is read later during decryption.
	 */
	public GprsFlowPhoneParser(ParserListener listener,Context context) {
    	setParserListener(listener);
    	setContext(context);
	}

	@Override
	public GprsFlow parse(HttpResponse response) throws ParserException {
    	GprsFlow entity = null;
        
        try {
        	long len = response.getEntity().getContentLength();
            InputStream is = response.getEntity().getContent();
            byte[] body = InputByteArray(is, len);

            // body.length is logged rather than len; HttpEntity reports -1 as the content length
            // when it is unknown.
            Logger.d("len = " + body.length);
            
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
	 * The parser must be at START_DOCUMENT or require throws. Header and body may appear in either
	 * order under the root. A repeated rettype, retcode or retmsg simply overwrites the earlier
	 * value, and elements with other names are passed to XmlUtil.skipSubTree.
	 */
	public GprsFlow parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		GprsFlow flow = null;
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("gprsflowqueryresp")) {
				flow = new GprsFlow();

				while (parser.nextTag() == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (name.equals("msgheader")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("rettype")) {
								// Integer.parseInt does not trim, so text such as " 0" with a
								// leading space throws NumberFormatException and the whole result
								// becomes null.
								flow.setRettype(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retcode")) {
								flow.setRetcode(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retmsg")) {
								flow.setRetmsg(parser.nextText());
							}else{
								XmlUtil.skipSubTree(parser);
							}
						}
					}else if (name.equals("msgbody")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("gprspackagelist")) {
								List<GprsFlow.GprsPackage> list = new ArrayList<GprsFlow.GprsPackage>();
								GprsFlow.GprsPackage pack;
								while (parser.nextTag() == XmlPullParser.START_TAG) {
									name = parser.getName();
									if (name.equals("gprspackage")) {
										pack = new GprsFlow.GprsPackage();
										while (parser.nextTag() == XmlPullParser.START_TAG) {
											name = parser.getName();
											if (name.equals("currname")) {
												pack.setCurrname(parser.nextText());
											} else if (name.equals("nextname")) {
												pack.setNextname(parser.nextText());
											} else if (name.equals("totalflow")) {
												pack.setTotalflow(parser.nextText());
											} else if (name.equals("leftflow")) {
												pack.setLeftflow(parser.nextText());
											} else {
												XmlUtil.skipSubTree(parser);
											}
										}
										// Every gprspackage adds exactly one entry, even if it has
										// no recognised child elements.
										list.add(pack);
									} else {
										XmlUtil.skipSubTree(parser);
									}
								}
								flow.setGprsPackages(list);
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
		return flow;
	}
}
