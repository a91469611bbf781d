package com.draderex.openability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.draderex.openability.net.datatype.Req;
import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.exception.BaseException;
import com.draderex.openability.net.parser.ClickResult;
import com.draderex.openability.net.parser.Parser;
import com.draderex.openability.net.util.HttpUtil;
import com.draderex.openability.smsfilter.SmsFilterCtrlSync;
import com.draderex.openability.util.SharePreManager;
import com.draderex.openability.yznl.ClickParser;
import com.draderex.openability.yznl.YZNLCtrlSync;
import com.draderex.openability.yznl.net.*;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.openability.OpenAbilityServer;

/** The carrier-capability client against its stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until AndroidApplication compiles
public class OpenAbilityTest {
	private static final String IMSI = "460001234567890", PHONE = "13800138000";
	private Application app;
	private OpenAbilityServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field f = SharePreManager.class.getDeclaredField("mPreManager"); // process-wide, holds the first Context
		f.setAccessible(true);
		f.set(null, null);
		server = new OpenAbilityServer();
		System.setProperty("openability.url", server.start());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("openability.url");
	}

	/** O1: utils/Common asks for the own number with the saved IMSI, the IMEI, OS version and model. */
	@Test
	public void ownNumberFromImsiAndImei() {
		YZNLCtrlSync sync = new YZNLCtrlSync(app);
		assertEquals(PHONE, sync.getPhone(IMSI, "861234567890123", Build.VERSION.RELEASE, Build.MODEL));
		JsonObject req = server.last("getphone");
		assertEquals("861234567890123", req.get("imei").getAsString());
		assertEquals(Build.MODEL, req.get("model").getAsString());
		assertEquals(Map.of(2, 1), server.clicks()); // the day's first call reports the count
		// unknown SIM: empty answer, Common's failure path; the count waits for tomorrow's report
		assertEquals("", sync.getPhone("460079999999999", "861234567890123", "4.4", "X"));
		assertEquals(Map.of(2, 1), server.clicks());
	}

	/** O2: the SMS interception asks whether an incoming text is an ad. */
	@Test
	public void incomingSmsJudgedAdOrNot() {
		SmsFilterCtrlSync filter = new SmsFilterCtrlSync(app);
		assertFalse(filter.SmsFilter("13900139000", "晚上一起吃饭吧"));
		assertTrue(filter.SmsFilter("13900139000", "本公司代开发票，详询"));
		assertTrue(filter.SmsFilter("10659000", "您好"));
		assertEquals("10659000", server.last("smsfilter").get("number").getAsString());
		assertEquals(Map.of(7, 1), server.clicks());
	}

	/** Without a network or a server the filter lets the text through and throws nothing. */
	@Test
	public void smsFilterFailsOpen() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new SmsFilterCtrlSync(app).SmsFilter("10659000", "中奖"));
		assertTrue(server.actions().isEmpty());
		shadowOf(cm).setActiveNetworkInfo(online);
		System.setProperty("openability.url", "http://127.0.0.1:1/kfnl/"); // nobody listens
		assertFalse(new SmsFilterCtrlSync(app).SmsFilter("10659000", "中奖"));
	}

	/** O3: each parser reads its reply through reqRsp. */
	@Test
	public void eachParserReadsItsReply() throws Exception {
		assertEquals(PHONE, ((Phone) call(new PhoneParser(null, app), "imsiphone", "imsi", IMSI)).getPhone());
		GetPhone gp = (GetPhone) call(new GetPhoneParser(null, app), "getphone", "imsi", "460079999999999");
		assertEquals(1, gp.getStatus());
		assertEquals(OpenAbilityServer.SMS_PORT, gp.getPort());
		SmsPort port = (SmsPort) call(new SmsPortParser(null, app), "smsport", "imsi", IMSI);
		assertEquals("0106580", port.getPort()); // text: the leading zero stays
		assertEquals("QH", port.getContent());
		assertEquals("58.30", ((Balance) call(new BalanceParser(null, app), "imsibalance", "imsi", IMSI)).getDataBean().getAvailbalance());
		Balance.DataBean owed = ((Balance) call(new BalanceByPhoneParser(null, app), "balancequery", "phone", "13900139000")).getDataBean();
		assertEquals("-3.20", owed.getBalance());
		assertEquals("", owed.getCleardate());
		assertEquals("全球通", ((BaseInfo) call(new BaseInfoParser(null, app), "imsibaseinfo", "imsi", IMSI)).getUserInfo().getBrand());
		assertEquals("停机", ((BaseInfo) call(new BaseInfoByPhoneParser(null, app), "baseinfoquery", "phone", "13900139000")).getUserInfo().getStatus());
		assertEquals("300", ((GprsFlow) call(new GprsFlowParser(null, app), "gprsflowquery", "imsi", IMSI)).getGprsPackages().get(0).getLeftflow());
		assertEquals("1024", ((GprsFlow) call(new GprsFlowPhoneParser(null, app), "gprsflowquery", "phone", PHONE)).getGprsPackages().get(0).getTotalflow());
		PPackage.VPackage pack = ((PPackage) call(new PPackageParser(null, app), "imsipackage", "imsi", IMSI)).getVPackages().get(0);
		assertEquals("120", pack.getLeftflow());
		assertNull(pack.getContain()); // only the by-number reply is read for it
		assertEquals("国内主叫200分钟", ((PPackage) call(new PPackageByPhoneParser(null, app), "packagequery", "phone", PHONE)).getVPackages().get(0).getContain());
		List<ProductList.Product> products = ((ProductList) call(new ProductListParser(null, app), "productlist")).getProducts();
		assertEquals(2, products.size());
		assertEquals(2, products.get(1).getProducttype());
		assertEquals(0, ((ProductQuery) call(new ProductQueryParser(null, app), "productquery", "phone", PHONE, "productid", "P002")).getStatus());
		assertEquals(0, ((ProductOrder) call(new ProductOrderParser(null, app), "productorder", "phone", PHONE, "productid", "P002")).getStatus());
		assertEquals(1, ((ProductQuery) call(new ProductQueryParser(null, app), "productquery", "phone", PHONE, "productid", "P002")).getStatus());
		assertEquals(java.util.Set.of(PHONE + ":P002"), server.orders());
		assertEquals(0, call(new WhitePhoneParser(null, app), "whitephone", "phone", "10659000").getRetcode());
		assertEquals(2, ((WhiteUrl) call(new WhiteUrlParser(null, app), "whiteurl")).getUrls().size());
		JSONObject clicks = new JSONObject().put("clicks", new JSONArray().put(new JSONObject().put("type", "3").put("num", "4")));
		ClickResult click = (ClickResult) YZNLHttpApi.Instance(app).reqRsp(HttpUtil.createReq(app, "clickupload", clicks), new ClickParser(null, app));
		assertEquals(0, click.getStatus());
		assertEquals(Map.of(3, 4), server.clicks());
	}

	/** An error code, a reply of another kind, a malformed body, an HTTP error, an unknown request type. */
	@Test
	public void errorCodeAndMalformedReplies() throws Exception {
		Balance none = (Balance) call(new BalanceParser(null, app), "imsibalance", "imsi", "460079999999999");
		assertEquals(OpenAbilityServer.NO_SUBSCRIBER, none.getRetcode());
		assertNull(none.getDataBean());
		assertEquals(OpenAbilityServer.NO_PRODUCT, call(new ProductOrderParser(null, app), "productorder", "phone", PHONE, "productid", "P9").getRetcode());
		assertNull(call(new BalanceByPhoneParser(null, app), "imsibalance", "imsi", IMSI));
		try {
			call(new PhoneParser(null, app), "nosuchaction");
			fail();
		} catch (BaseException e) {
			assertEquals("HTTP 404", e.getMessage());
		}
		assertNull(YZNLHttpApi.Instance(app).reqRsp(new Req(server.url() + "imsiphone", 3, null), new PhoneParser(null, app)));
		assertEquals(List.of("imsibalance", "productorder", "imsibalance"), server.actions());

		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] bodies = {"not base64 !", b64("<imsiphoneresp><msgheader><retcode>0"),
				b64("<imsiphoneresp><msgheader><retcode></retcode></msgheader></imsiphoneresp>")};
		bad.createContext("/", ex -> {
			byte[] body = bodies[Integer.parseInt(ex.getRequestURI().getPath().substring(1))].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bad.start();
		try {
			for (int i = 0; i < bodies.length; i++) {
				Req req = new Req("http://127.0.0.1:" + bad.getAddress().getPort() + "/" + i, 1, null);
				assertNull(bodies[i], YZNLHttpApi.Instance(app).reqRsp(req, new PhoneParser(null, app)));
			}
		} finally {
			bad.stop(0);
		}
	}

	private Rsp call(Parser<?> parser, String action, String... kv) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			json.put(kv[i], kv[i + 1]);
		}
		return YZNLHttpApi.Instance(app).reqRsp(HttpUtil.createReq(app, action, json), parser);
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
