/*
 * Helpers for XmlPullParser. One builds a parser over a string, and the other skips the whole
 * element the parser is positioned on.
 */
package com.draderex.openability.util;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml相关的util.
 */
public class XmlUtil {

	/**
	 * 根据字符串生成 XmlPullParser.
	 * 
	 * @param xmlSource
	 * @throws XmlPullParserException
	 * @return XmlPullParser
	 */
	public static final XmlPullParser createXmlPullParser(String xmlSource) throws XmlPullParserException {
		XmlPullParser mXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
		mXmlPullParser.setInput(new StringReader(xmlSource));
		return mXmlPullParser;
	}

	/**
	 * 过滤xml标签.
	 * 
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static void skipSubTree(XmlPullParser parser) throws XmlPullParserException, IOException {
		int type;
		// require throws unless the current event is START_TAG. level counts open elements, so
		// nested children are passed over and the parser stops on the matching END_TAG. For
		// <a><b/></a>, level goes 1 to 2 to 1 to 0.
		parser.require(XmlPullParser.START_TAG, null, null);
		int level = 1;
		while (level > 0) {
			type = parser.next();
			if (type == XmlPullParser.END_TAG) {
				--level;
			} else if (type == XmlPullParser.START_TAG) {
				++level;
			}
		}
	}
}
