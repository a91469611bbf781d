/*
 * Converts an encrypted HTTP response into a WhiteUrl. The entity is read using its content
 * length, decrypted by OANetCrypt with the inherited context, decoded as UTF-8, logged and fed to
 * an XML pull parser. The pull-parser overload needs a whiteurlresp root. It reads rettype,
 * retcode and retmsg under msgheader and a url string under msgbody, skipping everything else. The
 * HttpResponse overload returns null on any failure.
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

public class WhiteUrlParser extends AbstractParser<WhiteUrl> {

    /**
     * The context stored here is what decryption later reads as mContext.
     */
    public WhiteUrlParser(ParserListener parserListener, Context context) {
        setParserListener(parserListener);
        setContext(context);
    }


    @Override
    public WhiteUrl parse(HttpResponse httpResponse) throws ParserException {
        WhiteUrl lWhiteUrl = null;

        try {
            long contentlength = httpResponse.getEntity().getContentLength();
            InputStream lInputStream = httpResponse.getEntity().getContent();
            byte[] pResultBuffer = InputByteArray(lInputStream, contentlength);
            byte[] lDecode = OANetCrypt.crypt(pResultBuffer, Cipher.DECRYPT_MODE, mContext);
            String lXml = new String(lDecode, "UTF-8");
            Logger.d(lXml);
            XmlPullParser lParser = XmlUtil.createXmlPullParser(lXml);
            lWhiteUrl = parse(lParser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lWhiteUrl;
    }

    public WhiteUrl parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Only a parser positioned at the document start is accepted.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        WhiteUrl lWhiteUrl = null;

        // nextTag skips leading whitespace and stops at the first tag, which must be the response
        // root.
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("whiteurlresp")) {
                lWhiteUrl = new WhiteUrl();
            } else {
                XmlUtil.skipSubTree(parser);
                return lWhiteUrl;
            }
        } else {
            return lWhiteUrl;
        }

        // The loop ends when nextTag reaches the root's end tag. Inner loops end at their own
        // section's end tag, so sections can come in any order and may repeat.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("msgheader")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("rettype")) {
                        lWhiteUrl.setRettype(Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("retcode")) {
                        lWhiteUrl.setRetcode(Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("retmsg")) {
                        lWhiteUrl.setRetmsg(parser.nextText());
                    } else {
                        XmlUtil.skipSubTree(parser);
                    }
                }
            } else if (parser.getName().equals("msgbody")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    // The url text is stored as given, and an empty url element sets an empty
                    // string.
                    if (parser.getName().equals("url")) {
                        lWhiteUrl.setUrl(parser.nextText());
                    } else {
                        // Unknown msgbody children are skipped, so extra fields in the response
                        // are tolerated.
                        XmlUtil.skipSubTree(parser);
                    }
                }
            } else {
                XmlUtil.skipSubTree(parser);
            }
        }
        return lWhiteUrl;
    }


}
