/*
 * Reads the encrypted reply whose root is imsibalanceresp into a Balance, with the same field
 * layout as the balancequeryresp reply. parse(HttpResponse) buffers the entity, sends it through
 * OANetCrypt.crypt with the parser's context, decodes it as UTF-8 and delegates to
 * parse(XmlPullParser). That method fills the header fields on the Balance and builds a
 * Balance.DataBean for each databean. A null from parse(HttpResponse) stands for any failure along
 * that path.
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
public class BalanceParser extends AbstractParser<Balance> {
    /**
     * 构造方法
     */
    public BalanceParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }

    @Override
    public Balance parse(HttpResponse httpResponse) throws
            ParserException {
        Balance result  = null;
        // Every exception in the block, whether from I/O, crypt, decoding, XML or number parsing,
        // is caught and printed, and result stays null.
        try {
            //第一步 将内容转换为 byte数组
            long length = httpResponse.getEntity().getContentLength();
            InputStream is = httpResponse.getEntity().getContent();
            // getContentLength gives -1 for an unknown length, and that value reaches the
            // inherited InputByteArray unchanged.
            byte[] inbuf = InputByteArray(is, length);
            //第二步 将byte数组解密
            byte[] data = OANetCrypt.crypt(inbuf,2,mContext);
            //第三步 将解密的byte数组 转换成string
            String xmlStr = new String(data, "UTF-8");
            // Logs the whole decrypted XML, including the amounts, at debug level.
            Logger.d(xmlStr);
            //第四步 将string解析成 对象
            XmlPullParser xmlPullParser =  XmlUtil.createXmlPullParser(xmlStr);
            result = parse(xmlPullParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /*<?xml version="1.0" encoding="UTF-8"?><imsibalanceresp>
    <msgheader><rettype>0</rettype><retcode>0</retcode>
    <retmsg>Success</retmsg>
    </msgheader><msgbody><databean><totalbalnce>0.00</totalbalnce>
    <monthbalnce>0.00</monthbalnce><monthrealtime>0.00</monthrealtime>
    <availbalance>0.00</availbalance><giftamount>0.00</giftamount>
    <cleardate></cleardate></databean></msgbody></imsibalanceresp>*/
    public Balance parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The parser has to be unused: require throws if it has already moved past START_DOCUMENT.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);

        Balance result = null;

        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Only imsibalanceresp is accepted, the root shown in the sample above. A
            // balancequeryresp reply is skipped and yields null.
            if (parser.getName().equals("imsibalanceresp")) {
                result = new Balance();
                // Every while loop stops at the end tag of its parent. nextText and skipSubTree
                // finish on a child's end tag, so nextTag then moves to the next sibling or to the
                // closing parent.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                // The numeric header fields are parsed with Integer.parseInt: the
                                // sample's "0" becomes 0, while an empty or non-numeric value
                                // throws and parse(HttpResponse) returns null.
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
                                // Each databean element gets its own DataBean, handed to
                                // setDataBean once the element closes. Several databean blocks
                                // mean several calls, in document order.
                                Balance.DataBean dataBean = new Balance.DataBean();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    // All amounts stay strings, so the sample's empty cleardate
                                    // element gives "" and 0.00 is kept as written.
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
                                // This runs after </databean> has been reached, so every
                                // recognised field is already set on the bean.
                                result.setDataBean(dataBean);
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
