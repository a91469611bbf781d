/*
 * Turns an encrypted XML reply into a ClickResult. parse(HttpResponse) buffers the entity bytes,
 * passes them through OANetCrypt.crypt with the parser's context, decodes them as UTF-8 and hands
 * a pull parser to parse(XmlPullParser). That method fills rettype, retcode and retmsg from
 * msgheader and status from msgbody. The only instance state is the expected root element, fixed
 * at construction, so the same reply shape can be read under another root name.
 */
package com.draderex.openability.yznl;

import android.content.Context;

import com.draderex.openability.crypt.OANetCrypt;
import com.draderex.openability.log.Logger;
import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.parser.AbstractParser;
import com.draderex.openability.net.parser.ClickResult;
import com.draderex.openability.net.parser.ParserListener;
import com.draderex.openability.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClickParser extends AbstractParser<ClickResult> {
    /**
     * 构造方法
     */
    public ClickParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }

    /**
     * The three-argument constructor runs this(...) first, which also runs this initializer, and
     * only then assigns the given name, so the override is what parse compares against. A null
     * root never equals a tag name, so every reply would then yield null.
     */
    private String root = "clickuploadresp";

    /** The same reply under another root element, e.g. the SMS filter's smsfilterresp. */
    public ClickParser(ParserListener parserListener, Context context, String root) {
        this(parserListener, context);
        this.root = root;
    }

    @Override
    public ClickResult parse(HttpResponse httpResponse) throws ParserException {
        ClickResult result = null;
        // Every failure from reading, crypt, decoding or parsing is caught here, including a
        // NumberFormatException from a numeric field, so callers get null instead of an exception.
        try {
            //第一步 将内容转换为 byte数组
            long length = httpResponse.getEntity().getContentLength();
            InputStream is = httpResponse.getEntity().getContent();
            // getContentLength returns -1 when the entity length is unknown, and that value goes
            // to the inherited InputByteArray unchanged.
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


    //<?xml version="1.0" encoding="UTF-8"?>//
//<clickuploadresp>//
//<msgheader>//
//<rettype>0</rettype>//
//<retcode>0</retcode>//
//<retmsg></retmsg>//
//</msgheader>//
//<msgbody>//
//<status>0</status>//
//</msgbody>//
//</clickuploadresp>
    public ClickResult parse(XmlPullParser parser) throws XmlPullParserException, IOException {

        // The pull parser must be fresh: require throws unless it is still at START_DOCUMENT.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        ClickResult result = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Only the expected root (clickuploadresp unless another was given) yields a result.
            // Any other root is skipped and null is returned.
            if (parser.getName().equals(root)) {
                result = new ClickResult();
                // Each loop ends when nextTag meets the end tag of its enclosing element. nextText
                // and skipSubTree both stop on a child's end tag, so the next nextTag moves to the
                // following sibling.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                // rettype, retcode and status go through Integer.parseInt, so an
                                // empty element gives "" and throws. retmsg stays text, so the
                                // sample's empty retmsg becomes an empty string. A repeated
                                // element calls its setter again.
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
