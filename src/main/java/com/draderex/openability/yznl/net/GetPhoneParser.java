/*
 * Turns an encrypted getphoneresp reply into a GetPhone. parse(HttpResponse) buffers the entity,
 * passes it through OANetCrypt.crypt with the parser's context, decodes it as UTF-8 and delegates
 * to parse(XmlPullParser). That method reads the header codes and message, then status, phone,
 * url, ewlanport and ewlancontent directly under msgbody, with no nested bean. Any failure yields
 * null from parse(HttpResponse).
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

public class GetPhoneParser extends AbstractParser<GetPhone> {
    public GetPhoneParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }

    @Override
    public GetPhone parse(HttpResponse httpResponse) throws ParserException {
        GetPhone result = null;
        // Every exception in this block is caught and printed, so a failure shows up only as a
        // null result.
        try {
            //第一步 将内容转换为 byte数组
            long length = httpResponse.getEntity().getContentLength();
            InputStream is = httpResponse.getEntity().getContent();
            // getContentLength gives -1 when the length is unknown, and that value is passed to
            // the inherited InputByteArray as is.
            byte[] inbuf = InputByteArray(is, length);
            //第二步 将byte数组解密
            byte[] data = OANetCrypt.crypt(inbuf, 2, mContext);
            //第三步 将解密的byte数组 转换成string
            String xmlStr = new String(data, "UTF-8");
            Logger.d(xmlStr);
            //第四步 将string解析成 对象
            XmlPullParser xmlPullParser = XmlUtil.createXmlPullParser(xmlStr);
            result = parse(xmlPullParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
//<?xml version="1.0" encoding="UTF-8"
//?><getphoneresp><msgheader><rettype>0</rettype>
//<retcode>0</retcode><retmsg>Success</retmsg></msgheader>
//<msgbody><status>0</status><phone></phone>
//<url></url>
//<ewlanport>83</ewlanport>
//<ewlancontent></ewlancontent>
//</msgbody></getphoneresp>

    public GetPhone parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // require throws unless the parser is fresh at START_DOCUMENT.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        GetPhone result = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Only a getphoneresp root produces a result. Any other root is skipped and null is
            // returned.
            if (parser.getName().equals("getphoneresp")) {
                result = new GetPhone();
                // Each loop ends at its parent's end tag. nextText and skipSubTree leave the
                // parser on a child's end tag, so nextTag moves on to the next sibling.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                // The header codes are parsed as ints: "0" gives 0, and an empty
                                // value throws NumberFormatException.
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
                                // status is also parsed as an int, so the sample's "0" becomes 0,
                                // while an empty status element throws.
                                result.setStatus(Integer.parseInt(parser.nextText()));
                            } else if (parser.getName().equals("phone")) {
                                // phone and url are kept as text, so the sample's empty elements
                                // give empty strings.
                                result.setPhone(parser.nextText());
                            } else if (parser.getName().equals("url")) {
                                result.setUrl(parser.nextText());
                            } else if (parser.getName().equals("ewlanport")) {
                                // The port goes to setPort as text with no numeric check, so the
                                // sample's 83 stays the string "83".
                                result.setPort(parser.nextText());
                            } else if (parser.getName().equals("ewlancontent")) {
                                result.setContent(parser.nextText());
                            } else {
                                // Unknown msgbody children are skipped whole, keeping the loop on
                                // element boundaries.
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
