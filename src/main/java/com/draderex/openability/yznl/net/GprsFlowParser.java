/*
 * Turns an encrypted HTTP response into a GprsFlow with a header result and a list of data
 * packages. parse(HttpResponse) reads the whole body and runs it through OANetCrypt.crypt with the
 * constant 2 and the stored context. It decodes the output as UTF-8 XML and passes a new pull
 * parser to parse(XmlPullParser), which maps a gprsflowqueryresp document onto the entity.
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
 * GPRS流量包查询
 * 
 */
public class GprsFlowParser extends AbstractParser<GprsFlow> {

	/**
	 * The context must be set before parse(HttpResponse), because decryption reads mContext.
	 */
	public GprsFlowParser(ParserListener listener,Context context) {
    	setParserListener(listener);
    	setContext(context);
	}

	@Override
	public GprsFlow parse(HttpResponse response) throws ParserException {
    	GprsFlow entity = null;
        
        // Any failure in reading, decrypting or parsing is caught and printed here, so the caller
        // gets null rather than an exception. This includes a NumberFormatException from a
        // non-numeric rettype or retcode.
        try {
        	long len = response.getEntity().getContentLength();
            InputStream is = response.getEntity().getContent();
            byte[] body = InputByteArray(is, len);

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
	 * Requires a parser still at the start of the document. Each while loop reads child start tags
	 * until nextTag reaches the parent's end tag. nextText leaves the parser on the field's end
	 * tag, and the loops rely on XmlUtil.skipSubTree doing the same for unknown elements. Returns
	 * null when the root is not gprsflowqueryresp.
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
								// Each gprspackagelist element gets a fresh list, so a second list
								// element replaces the first. An empty one yields an empty list,
								// and a missing one leaves setGprsPackages uncalled.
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
										// Packages keep document order, so two gprspackage
										// elements give a list of size 2. One that lacks leftflow
										// is still added, with that field unset.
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
