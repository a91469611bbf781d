/*
 * Turns an encrypted balance-query reply into a Balance. parse(HttpResponse) buffers the entity,
 * passes the bytes through OANetCrypt.crypt with the parser's context, decodes them as UTF-8 and
 * delegates to parse(XmlPullParser). That method accepts only a balancequeryresp root, copies the
 * msgheader fields onto the Balance and builds a Balance.DataBean from each databean under
 * msgbody. Any failure along the way ends as a null result from parse(HttpResponse).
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
 * Function: 余额查询解析
 */
public class BalanceByPhoneParser extends AbstractParser<Balance> {
    /**
     * 构造方法
     */
    public BalanceByPhoneParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }

    @Override
    public Balance parse(HttpResponse httpResponse) throws
            ParserException {
        Balance result  = null;
        // The catch below swallows every exception, from an unreadable stream to a malformed
        // number, so null is the only failure signal a caller sees.
        try {
            //第一步 将内容转换为 byte数组
            long length = httpResponse.getEntity().getContentLength();
            InputStream is = httpResponse.getEntity().getContent();
            // A content length of -1, meaning unknown, is passed to the inherited InputByteArray
            // as is.
            byte[] inbuf = InputByteArray(is, length);
            //第二步 将byte数组解密
            byte[] data = OANetCrypt.crypt(inbuf,2,mContext);
            //第三步 将解密的byte数组 转换成string
            String xmlStr = new String(data, "UTF-8");
            // The full decrypted reply text, balance figures included, goes to the debug log.
            Logger.d(xmlStr);
            //第四步 将string解析成 对象
            XmlPullParser xmlPullParser =  XmlUtil.createXmlPullParser(xmlStr);
            result = parse(xmlPullParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /*<?xml version="1.0" encoding="UTF-8"?><balancequeryresp>
    <msgheader><rettype>0</rettype><retcode>0</retcode>
    <retmsg>Success</retmsg>
    </msgheader><msgbody><databean><totalbalnce>0.00
    </totalbalnce><monthbalnce>0.00</monthbalnce><monthrealtime>0.00</monthrealtime>
    <availbalance>0.00</availbalance><giftamount>0.00</giftamount><cleardate>2014-07-16</cleardate>
    </databean></msgbody></balancequeryresp>*/
    public Balance parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // require throws unless the parser is fresh at START_DOCUMENT, so a parser cannot be
        // reused across calls.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);

        Balance result = null;

        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // The match is exact and case-sensitive. A reply under imsibalanceresp, the root
            // BalanceParser reads, is skipped here and null is returned.
            if (parser.getName().equals("balancequeryresp")) {
                result = new Balance();
                // Each level loops until nextTag returns the end tag of its parent. nextText and
                // skipSubTree both leave the parser on a child's end tag, which keeps the nested
                // loops in step.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                // Header numbers go through Integer.parseInt, so "0" becomes 0,
                                // but an empty rettype or retcode throws NumberFormatException,
                                // which parse(HttpResponse) turns into null.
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
                            if (parser.getName().equals("databean")) {
                                // A fresh DataBean is made for each databean element. If msgbody
                                // holds two, setDataBean is called twice, in document order.
                                Balance.DataBean dataBean = new Balance.DataBean();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    // Amounts are stored as raw text with no numeric conversion,
                                    // so 0.00 stays the string "0.00", and an empty element gives
                                    // an empty string.
                                    if (parser.getName().equals("totalbalnce")) {
                                        dataBean.setTotalbalnce(parser.nextText());
                                    } else if (parser.getName().equals("monthbalnce")) {
                                        dataBean.setMonthbalnce(parser.nextText());
                                    } else if (parser.getName().equals("monthrealtime")) {
                                        dataBean.setMonthrealtime(parser.nextText());
                                    } else if (parser.getName().equals("availbalance")) {
                                        dataBean.setAvailbalance(parser.nextText());
                                    } else if (parser.getName().equals("balance")) {
                                        dataBean.setBalance(parser.nextText());
                                    } else if (parser.getName().equals("giftamount")) {
                                        dataBean.setGiftamount(parser.nextText());
                                    } else if (parser.getName().equals("cleardate")) {
                                        dataBean.setCleardate(parser.nextText());
                                    } else {
                                        XmlUtil.skipSubTree(parser);
                                    }
                                }
                                // This line is reached only after the inner loop has met
                                // </databean>, so the bean is fully filled when it is attached.
                                result.setDataBean(dataBean);
                            } else {
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else {
                        // Any other child of the root is skipped whole, keeping the outer loop on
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
