/*
 * Decrypts an HTTP response body and reads it as a ProductQuery. The HttpResponse overload reads
 * the entity using its reported content length and decrypts it with OANetCrypt in decrypt mode. It
 * then decodes the result as UTF-8, logs the XML and hands a new pull parser to the second
 * overload. That overload accepts only a ProductQueryresp root, taking rettype, retcode and retmsg
 * from msgheader and status from msgbody. Other elements are passed over.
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

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductQueryParser extends AbstractParser<ProductQuery> {



    /**
     * Stores the listener and context through the base class setters, and parsing passes the
     * inherited mContext to decryption.
     */
    public ProductQueryParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }


    @Override
    public ProductQuery parse(HttpResponse httpResponse) throws ParserException {
        ProductQuery lProductQuery = null;

        try {
            long contentlength = httpResponse.getEntity().getContentLength();
            InputStream lInputStream = httpResponse.getEntity().getContent();
            byte[] pResultBuffer = InputByteArray(lInputStream, contentlength);
            byte[] lDecode = OANetCrypt.crypt(pResultBuffer, Cipher.DECRYPT_MODE, mContext);
            // The decrypted bytes are taken as UTF-8 whatever charset the response declares.
            String lXml = new String(lDecode, "UTF-8");
            Logger.d(lXml);
            XmlPullParser lParser = XmlUtil.createXmlPullParser(lXml);
            lProductQuery = parse(lParser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lProductQuery;
    }

    public ProductQuery parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        ProductQuery lProductQuery = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // The name match is exact and case-sensitive. Any other root is skipped and null is
            // returned.
            if (parser.getName().equals("ProductQueryresp")) {
                lProductQuery = new ProductQuery();
            } else {
                XmlUtil.skipSubTree(parser);
                return lProductQuery;
            }
        } else {
            return lProductQuery;
        }

        // A root with no children still returns an empty ProductQuery rather than null.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("msgheader")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("rettype")) {
                        // If rettype appears twice, the setter is called twice.
                        lProductQuery.setRettype(Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("retcode")) {
                        lProductQuery.setRetcode(Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("retmsg")) {
                        lProductQuery.setRetmsg(parser.nextText());
                    } else {
                        XmlUtil.skipSubTree(parser);
                    }
                }
            } else if (parser.getName().equals("msgbody")) {
                // Only status is read from msgbody, and its text must be a plain integer or the
                // parse fails.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("status")) {
                        lProductQuery.setStatus(Integer.parseInt(parser.nextText()));
                    } else {
                        XmlUtil.skipSubTree(parser);
                    }
                }
            } else {
                XmlUtil.skipSubTree(parser);
            }
        }
        return lProductQuery;
    }


}
