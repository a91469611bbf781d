/*
 * Decrypts an HTTP response and parses the productlistresp XML inside it into a ProductList with a
 * header result and a list of products. parse(HttpResponse) buffers the body, logs its length and
 * decrypts it with OANetCrypt.crypt using the constant 2 and the constructor's context. It gives
 * the UTF-8 text to parse(XmlPullParser), which builds one Product per product element.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户产品列表
 * 
 */
public class ProductListParser extends AbstractParser<ProductList> {

	/**
	 * The mContext set here is needed by the decryption in parse(HttpResponse).
	 */
	public ProductListParser(ParserListener listener,Context context) {
		setParserListener(listener);
		setContext(context);
	}

	@Override
	public ProductList parse(HttpResponse response) throws ParserException {
		
		ProductList entity = null;
		
		try {
			long len = response.getEntity().getContentLength();
			InputStream is = response.getEntity().getContent();
			byte[] body = InputByteArray(is, len);
			
			Logger.d("body len = " + body.length);
			
			String sContent = new String(OANetCrypt.crypt(body,2,mContext),"UTF-8");
            

            Logger.d(sContent);
            XmlPullParser xmlParser = XmlUtil.createXmlPullParser(sContent);
            entity = parse(xmlParser);
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Must begin at START_DOCUMENT. Returns null for a root other than productlistresp. Each loop
	 * stops when nextTag reaches its parent's end tag, and unknown children go to
	 * XmlUtil.skipSubTree.
	 */
	public ProductList parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		ProductList productList = null;
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("productlistresp")) {
				productList = new ProductList();

				while (parser.nextTag() == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (name.equals("msgheader")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("rettype")) {
								productList.setRettype(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retcode")) {
								productList.setRetcode(Integer.parseInt(parser.nextText()));
							}else if (name.equals("retmsg")) {
								productList.setRetmsg(parser.nextText());
							}else{
								XmlUtil.skipSubTree(parser);
							}
						}
					}else if (name.equals("msgbody")) {
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							name = parser.getName();
							if (name.equals("productlist")) {
								// A new list is built for each productlist element, so only the
								// last one is stored by setProducts.
								List<ProductList.Product> list = new ArrayList<ProductList.Product>();
								ProductList.Product product;
								while (parser.nextTag() == XmlPullParser.START_TAG) {
									name = parser.getName();
									if (name.equals("product")) {
										product = new ProductList.Product();
										while (parser.nextTag() == XmlPullParser.START_TAG) {
											name = parser.getName();
											if (name.equals("productid")) {
												product.setProductid(parser.nextText());
											} else if (name.equals("productname")) {
												product.setProductname(parser.nextText());
											} else if (name.equals("producttype")) {
												// producttype is the only product field parsed as a
												// number. The text "2" becomes 2, but the text "A"
												// throws NumberFormatException, which discards the
												// whole list and header, not just this product.
												product.setProducttype(Integer.parseInt(parser.nextText()));
											} else {
												XmlUtil.skipSubTree(parser);
											}
										}
										// Products are kept in document order. productid stays a
										// string, so leading zeros such as "007" survive.
										list.add(product);
									} else {
										XmlUtil.skipSubTree(parser);
									}
								}
								productList.setProducts(list);
							} else {
								XmlUtil.skipSubTree(parser);
							}
						}
					} else {
						XmlUtil.skipSubTree(parser);
					}
				}
			}else {
				XmlUtil.skipSubTree(parser);
			}
			
		}
		return productList;
	}
}
