/*
 * Reads the encrypted reply whose root is imsibaseinforesp into a BaseInfo. parse(HttpResponse)
 * buffers the entity, runs it through OANetCrypt.crypt with the parser's context, decodes it as
 * UTF-8 and delegates to parse(XmlPullParser). That method takes the msgheader codes and message,
 * and builds a BaseInfo.UserInfo from each userinfo in msgbody. Any exception on that path leaves
 * parse(HttpResponse) returning null.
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
public class BaseInfoParser extends AbstractParser<BaseInfo> {
    /**
     * 构造方法
     */
    public BaseInfoParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }

    @Override
    public BaseInfo parse(HttpResponse httpResponse) throws
            ParserException {
        BaseInfo result  = null;
        // The catch swallows every exception from reading, crypt, decoding and parsing, so callers
        // learn of a failure only through the null result.
        try {
            //第一步 将内容转换为 byte数组
            long length = httpResponse.getEntity().getContentLength();
            InputStream is = httpResponse.getEntity().getContent();
            // A content length of -1, meaning unknown, is forwarded to the inherited
            // InputByteArray unchanged.
            byte[] inbuf = InputByteArray(is, length);
            //第二步 将byte数组解密
            byte[] data = OANetCrypt.crypt(inbuf,2,mContext);
            //第三步 将解密的byte数组 转换成string
            String xmlStr = new String(data, "UTF-8");
            // Writes the whole decrypted reply to the debug log.
            Logger.d(xmlStr);
            //第四步 将string解析成 对象
            XmlPullParser xmlPullParser =  XmlUtil.createXmlPullParser(xmlStr);
            result = parse(xmlPullParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /*<imsibaseinforesp><msgheader><rettype>0</rettype><retcode>0</retcode>
    <retmsg>Success</retmsg></msgheader><msgbody><userinfo><imsi></imsi>
    <region>950</region><brand>G1</brand><status>0</status></userinfo></msgbody></imsibaseinforesp>*/
    public BaseInfo parse(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // The parser must still be at START_DOCUMENT, or require throws.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);

        BaseInfo result = null;

        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Accepts only imsibaseinforesp. A baseinfoqueryresp reply, handled by
            // BaseInfoByPhoneParser, is skipped and returns null.
            if (parser.getName().equals("imsibaseinforesp")) {
                result = new BaseInfo();
                // Each loop runs until nextTag returns the closing tag of the parent. nextText and
                // skipSubTree stop on a child's end tag, so the nested loops stay in step.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                // rettype and retcode are parsed as ints, so "0" gives 0 and an
                                // empty value throws NumberFormatException.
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
                                // Each userinfo element yields its own UserInfo, passed to
                                // setUserInfo after </userinfo> is reached.
                                BaseInfo.UserInfo userInfo = new BaseInfo.UserInfo();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("region")) {
                                        // region, brand and status are stored as strings: the
                                        // sample's "950", "G1" and "0" are kept as written.
                                        userInfo.setRegion(parser.nextText());
                                    } else if (parser.getName().equals("brand")) {
                                        userInfo.setBrand(parser.nextText());
                                    } else if (parser.getName().equals("status")) {
                                        userInfo.setStatus(parser.nextText());
                                    } else {
                                        // Any other child is skipped whole. The sample's
                                        // <imsi></imsi> ends up here, so its value is not kept.
                                        XmlUtil.skipSubTree(parser);
                                    }
                                }
                                result.setUserInfo(userInfo);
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
