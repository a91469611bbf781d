/*
 * Decrypts an HTTP response and reads an imsiphoneresp XML document into a Phone holding rettype,
 * retcode, retmsg and a phone string. parse(HttpResponse) passes the body bytes from
 * InputByteArray straight into OANetCrypt.crypt with the constant 2 and the stored context. It
 * then hands the UTF-8 text to parse(XmlPullParser).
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

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 根据imsi获取手机号解析类
 * 
 */
public class PhoneParser extends AbstractParser<Phone>{
    
    public PhoneParser(ParserListener listener,Context context){
    	setParserListener(listener);
    	setContext(context);
    }
    
    @Override
    public Phone parse(HttpResponse response) throws ParserException {
    	Phone entity = null;
        
        try {
        	long len = response.getEntity().getContentLength();
            InputStream is = response.getEntity().getContent();
            
            // The declared content length is passed to InputByteArray and the bytes go directly
            // into decryption; nothing is logged before this step.
            String sContent = new String(OANetCrypt.crypt(InputByteArray(is, len),2,mContext),"UTF-8");
            

            Logger.d(sContent);
            XmlPullParser xmlParser = XmlUtil.createXmlPullParser(sContent);
            entity = parse(xmlParser);
            
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		return entity;
    }
    
    /**
     * Requires START_DOCUMENT. Returns null for any other root. Returns a Phone with no phone set
     * when msgbody lacks a phone element.
     */
    public Phone parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Phone addPhone = null;
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("imsiphoneresp".equals(name)) {
				addPhone = new Phone();
				// Children of the root are read until nextTag returns the root's end tag, so
				// msgheader and msgbody may come in either order.
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (name.equals("msgheader")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("rettype")) {
								addPhone.setRettype(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retcode")) {
								addPhone.setRetcode(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retmsg")) {
								addPhone.setRetmsg(parser.nextText());
							}else{
								XmlUtil.skipSubTree(parser);
							}
						}
					}else if (name.equals("msgbody")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("phone")) {
								// If phone appears more than once, the last value wins; its text
								// is kept exactly as read, with no trimming.
								addPhone.setPhone(parser.nextText());
							}else {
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
		return addPhone;
	}
}
