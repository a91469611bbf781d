/*
 * Turns an encrypted base-info query reply into a BaseInfo. parse(HttpResponse) buffers the
 * entity, passes it through OANetCrypt.crypt with the parser's context, decodes it as UTF-8 and
 * delegates to parse(XmlPullParser). That method accepts only a baseinfoqueryresp root, copies
 * rettype, retcode and retmsg from msgheader, and builds a BaseInfo.UserInfo from each userinfo
 * block in msgbody. parse(HttpResponse) returns null on any failure.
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
 * Function: 基础信息查询解析
 */
public class BaseInfoByPhoneParser extends AbstractParser<BaseInfo> {
    /**
     * 构造方法
     */
    public BaseInfoByPhoneParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }

    @Override
    public BaseInfo parse(HttpResponse httpResponse) throws
            ParserException {
        BaseInfo result  = null;
        // All exceptions raised in this block are caught and printed, so a bad stream, a failed
        // crypt call or malformed XML each lead to a null return.
        try {
            //第一步 将内容转换为 byte数组
            long length = httpResponse.getEntity().getContentLength();
            InputStream is = httpResponse.getEntity().getContent();
            byte[] inbuf = InputByteArray(is, length);
            //第二步 将byte数组解密
            byte[] data = OANetCrypt.crypt(inbuf,2,mContext);
            //第三步 将解密的byte数组 转换成string
            String xmlStr = new String(data, "UTF-8");
            // The complete decrypted reply is written to the debug log.
            Logger.d(xmlStr);
            //第四步 将string解析成 对象
            XmlPullParser xmlPullParser =  XmlUtil.createXmlPullParser(xmlStr);
            result = parse(xmlPullParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /*<?xml version="1.0" encoding="UTF-8"?><baseinfoqueryresp>
    <msgheader><rettype>0</rettype>
    <retcode>0</retcode><retmsg>Success</retmsg></msgheader>
    <msgbody><userinfo><region>950</region><brand>G3</brand>
    * <status>1</status></userinfo></msgbody></baseinfoqueryresp>*/
    public BaseInfo parse(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // require throws unless the parser is still at START_DOCUMENT, so each call needs a newly
        // created parser.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);

        BaseInfo result = null;

        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Only baseinfoqueryresp is accepted. An imsibaseinforesp reply, read by
            // BaseInfoParser, is skipped and gives null.
            if (parser.getName().equals("baseinfoqueryresp")) {
                result = new BaseInfo();
                // Loops end on the parent's end tag. nextText and skipSubTree leave the parser on
                // a child's end tag, so nextTag proceeds to the next sibling.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                // Integer.parseInt turns the sample's "0" into 0, while an empty
                                // rettype or retcode throws NumberFormatException.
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
                            if (parser.getName().equals("userinfo")) {
                                // A new UserInfo is created for each userinfo element and attached
                                // once the element closes.
                                BaseInfo.UserInfo userInfo = new BaseInfo.UserInfo();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    // region, brand and status are kept as text: the sample region
                                    // 950 stays "950", and the body status is a string even though
                                    // the header codes are ints.
                                    if (parser.getName().equals("region")) {
                                        userInfo.setRegion(parser.nextText());
                                    } else if (parser.getName().equals("brand")) {
                                        userInfo.setBrand(parser.nextText());
                                    } else if (parser.getName().equals("status")) {
                                        userInfo.setStatus(parser.nextText());
                                    } else {
                                        XmlUtil.skipSubTree(parser);
                                    }
                                }
                                result.setUserInfo(userInfo);
                            } else {
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else {
                        // Unknown children of the root are skipped whole, keeping the loop on
                        // element boundaries.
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
