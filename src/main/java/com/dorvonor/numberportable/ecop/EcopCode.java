/*
 * Holds the integer result codes of ECOP requests and turns a code into a user-facing message read
 * from string resources. One lookup serves general requests and one serves cancel requests. Both
 * switch over the same codes; for some codes the cancel lookup picks a _CANSEL resource, and for
 * the rest both return the same text. Codes that neither switch lists, such as ECOP_SUCCESS,
 * ECOP_VICE_CHECK_FAIL, ECOP_NOT_ORDER and ECOP_FAIL, fall through to a default message. A few
 * plain-text messages and a timeout value sit beside the codes as static fields.
 */
package com.dorvonor.numberportable.ecop;

import android.content.Context;

import com.dorvonor.numberportable.R;

/**
 * The code constants are static final ints, so they can serve as case labels. Each value must stay
 * distinct, since two equal values in one switch would not compile.
 */
public class EcopCode {
	// 成功
	public static final int ECOP_SUCCESS = 0;
	// 已开通副号
	public static final int ECOP_IS_VICE = 1;
	// 主号已设置三个副号
	public static final int ECOP_ALREADY_THREE = 2;
	// 已经开通过副号
	public static final int ECOP_WAS_VICE = 4;

	// 权限不足（履行副号请求的电话不是主号或者副号）
	public static final int ECOP_VICE_WRONG = 6;

	// 未获取到已使用的免费虚拟副号情况
	public static final int ECOP_USED_FREE = 8;

	// 主号未绑定三个副号
	public static final int ECOP_NO_VICE = 14;

	// 代码出错
	public static final int ECOP_CODE_FAIL = 16;
	// 时间已过
	public static final int ECOP_TIME_OUT = 21;

	// 取消返回的500错误
	public static final int ECOP_VICE_CHECK_FAIL = 31;

	// 未订购过任何副号
	public static final int ECOP_NOT_ORDER = 60;

	// 取消时未找到副号为原主号的记录
	public static final int ECOP_NOT_RELATION = 61;

	/**
	 * Both lookups return the same ECOP_NO_MATCH_DATA resource for this code, with no cancel
	 * variant.
	 */
	public static final int ECOP_NO_MATCH_DATA = 96;

	// 申请时号码绑定超时的错误的错误码
	public static final int ECOP_BIND_TIME_OUT = 100;

	// 改变一些状态的错误的错误码
	public static final int ECOP_UNKOWN = 111;

	// 申请副号时绑定失败的错误码
	public static final int ECOP_FAIL = 600;

	// 错误码存在异常
	public static final int ECOP_TRY_CATCH = -1;

	// 已申请的免费副号已超过有效期错误码
	public static final int ECOP_FREE_TIME_OUT = 981024;

	// 绑定号码未超过4次错误码
	public static final int ECOP_BIND_TIME_LIMITED = 9810242;

	// 请求数据
	public static final int ECOP_REQUEST_ERROR = 201;

	// 验证信息
	public static final int ECOP_CHECK_TOKEN = 301;

	// 验证token
	public static final int ECOP_TOKEN = 302;

	// 鉴权失效
	public static final int ECOP_SYSTEM_ERROR = 401;

	// 地址无效
	public static final int ECOP_CONTENT_ERROR = 404;

	// ecop错误
	public static final int ECOP_ECOP_ERROR = 501;

	// ecop错误
	public static final int ECOP_ERROR_994 = 994;
	/**
	 * Codes 994 to 999 each have their own resource in both lookups, and the cancel lookup swaps
	 * every one of them for its _CANSEL variant.
	 */
	public static final int ECOP_ERROR_995 = 995;
	public static final int ECOP_ERROR_996 = 996;
	public static final int ECOP_ERROR_997 = 997;
	public static final int ECOP_ERROR_998 = 998;
	public static final int ECOP_ERROR_999 = 999;
	/**
	 * 12345 is matched by value like any other code and gets its own resource plus a _CANSEL
	 * variant, while codes missing from the switches go to the default message instead.
	 */
	public static final int ECOP_ERROR_UNKOWN = 12345;

	/**
	 * Negative like ECOP_TRY_CATCH (-1); both lookups handle it first, and the cancel lookup uses
	 * ECOP_GETNUMBER_ERROR_CANSEL.
	 */
	public static final int ECOP_GETNUMBER_ERROR = -2;

	/**
	 * These texts are public static but not final, so any class can reassign them at runtime;
	 * unlike the lookups below, they are string literals and bypass resources.
	 */
	public static String TRY_CATCH_DETAIL = "数据解析失败";
	public static String CONTENT404 = "无相关请求地址";
	public static String REQUEST_TRY_CATCH = "网络请求失败";
	public static String REQUEST_TIME_OUT = "网络连接超时";
	/**
	 * 60 * 1000 evaluates to 60000, which is one minute when read as milliseconds; it is also
	 * non-final.
	 */
	public static int WHEN_TO_TIMEOUT = 60 * 1000;
	public static String GETNUMBER_ERROR = "获取号码失败。";
	public static String ECOP_ERROR = "ECOP服务器异常";
	public static String STRING_ECOP_UNKOWN_ERROR = "抱歉，您此次办理未成功。";
	public static String STRING_ECOP_BIND_TIMEOUT = "您申请的号码已超过30分钟的有效期，是否申请一组新号码？";

	/**
	 * Picks the message for a general request by reading a string resource from the context, so
	 * the text follows the device locale. The context must be non-null because every branch,
	 * default included, dereferences it.
	 */
	public static String getStringForCode(Context context, int code) {

		// The empty start value never reaches the caller, because the default branch also assigns
		// a resource string.
		String retmsg = "";
		switch (code) {
		case EcopCode.ECOP_GETNUMBER_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_GETNUMBER_ERROR);
			break;
		case EcopCode.ECOP_ALREADY_THREE:
			retmsg = context.getResources().getString(R.string.ECOP_ALREADY_THREE);
			break;
		case EcopCode.ECOP_BIND_TIME_OUT:
			retmsg = context.getResources().getString(R.string.ECOP_BIND_TIME_OUT);
			break;
		case EcopCode.ECOP_BIND_TIME_LIMITED:
			retmsg = context.getResources().getString(R.string.ECOP_BIND_TIME_LIMITED);
			break;
		case EcopCode.ECOP_CHECK_TOKEN:
			retmsg = context.getResources().getString(R.string.ECOP_CHECK_TOKEN);
			break;
		case EcopCode.ECOP_CODE_FAIL:
			retmsg = context.getResources().getString(R.string.ECOP_CODE_FAIL);
			break;
		case EcopCode.ECOP_CONTENT_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_CONTENT_ERROR);
			break;
		case EcopCode.ECOP_ECOP_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_ECOP_ERROR);
			break;
		case EcopCode.ECOP_ERROR_994:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_994);
			break;
		case EcopCode.ECOP_ERROR_995:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_995);
			break;
		case EcopCode.ECOP_ERROR_996:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_996);
			break;
		case EcopCode.ECOP_ERROR_997:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_997);
			break;
		case EcopCode.ECOP_ERROR_998:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_998);
			break;
		case EcopCode.ECOP_ERROR_999:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_999);
			break;
		case EcopCode.ECOP_ERROR_UNKOWN:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_UNKOWN);
			break;
		case EcopCode.ECOP_FREE_TIME_OUT:
			retmsg = context.getResources().getString(R.string.ECOP_FREE_TIME_OUT);
			break;
		case EcopCode.ECOP_IS_VICE:
			retmsg = context.getResources().getString(R.string.ECOP_IS_VICE);
			break;
		case EcopCode.ECOP_NO_VICE:
			retmsg = context.getResources().getString(R.string.ECOP_NO_VICE);
			break;
		case EcopCode.ECOP_REQUEST_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_REQUEST_ERROR);
			break;
		case EcopCode.ECOP_SYSTEM_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_SYSTEM_ERROR);
			break;
		case EcopCode.ECOP_TIME_OUT:
			retmsg = context.getResources().getString(R.string.ECOP_TIME_OUT);
			break;
		case EcopCode.ECOP_TOKEN:
			retmsg = context.getResources().getString(R.string.ECOP_TOKEN);
			break;
		case EcopCode.ECOP_TRY_CATCH:
			retmsg = context.getResources().getString(R.string.ECOP_TRY_CATCH);
			break;
		case EcopCode.ECOP_UNKOWN:
			retmsg = context.getResources().getString(R.string.ECOP_UNKOWN);
			break;
		case EcopCode.ECOP_USED_FREE:
			retmsg = context.getResources().getString(R.string.ECOP_USED_FREE);
			break;
		case EcopCode.ECOP_VICE_WRONG:
			retmsg = context.getResources().getString(R.string.ECOP_VICE_WRONG);
			break;
		case EcopCode.ECOP_WAS_VICE:
			retmsg = context.getResources().getString(R.string.ECOP_WAS_VICE);
			break;
		case EcopCode.ECOP_NOT_RELATION:
			retmsg = context.getResources().getString(R.string.ECOP_NOT_RELATION);
			break;
		case EcopCode.ECOP_NO_MATCH_DATA:
			retmsg = context.getResources().getString(R.string.ECOP_NO_MATCH_DATA);
			break;
		// Any unlisted code lands here: both 0 (ECOP_SUCCESS) and 600 (ECOP_FAIL) yield
		// ECOP_DEFAULT.
		default:
			retmsg = context.getResources().getString(R.string.ECOP_DEFAULT);
		}
		return retmsg;
	}

	/**
	 * Same switch as getStringForCode, but for cancel requests. ECOP_GETNUMBER_ERROR,
	 * ECOP_CHECK_TOKEN, ECOP_CONTENT_ERROR, ECOP_ECOP_ERROR, 994 to 999, ECOP_ERROR_UNKOWN,
	 * ECOP_REQUEST_ERROR, ECOP_SYSTEM_ERROR, ECOP_TIME_OUT, ECOP_TOKEN and ECOP_TRY_CATCH read
	 * _CANSEL resources; every other listed code reuses the general text. A new code has to be
	 * added to both switches to get its own message in both flows.
	 */
	public static String getStringForCodeForCansel(Context context, int code) {

		String retmsg = "";
		switch (code) {
		case EcopCode.ECOP_GETNUMBER_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_GETNUMBER_ERROR_CANSEL);
			break;
		// ECOP_ALREADY_THREE and the other codes that name no _CANSEL resource give exactly the
		// text getStringForCode gives them.
		case EcopCode.ECOP_ALREADY_THREE:
			retmsg = context.getResources().getString(R.string.ECOP_ALREADY_THREE);
			break;
		case EcopCode.ECOP_BIND_TIME_OUT:
			retmsg = context.getResources().getString(R.string.ECOP_BIND_TIME_OUT);
			break;
		case EcopCode.ECOP_BIND_TIME_LIMITED:
			retmsg = context.getResources().getString(R.string.ECOP_BIND_TIME_LIMITED);
			break;
		case EcopCode.ECOP_CHECK_TOKEN:
			retmsg = context.getResources().getString(R.string.ECOP_CHECK_TOKEN_CANSEL);
			break;
		case EcopCode.ECOP_CODE_FAIL:
			retmsg = context.getResources().getString(R.string.ECOP_CODE_FAIL);
			break;
		case EcopCode.ECOP_CONTENT_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_CONTENT_ERROR_CANSEL);
			break;
		case EcopCode.ECOP_ECOP_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_ECOP_ERROR_CANSEL);
			break;
		case EcopCode.ECOP_ERROR_994:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_994_CANSEL);
			break;
		case EcopCode.ECOP_ERROR_995:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_995_CANSEL);
			break;
		case EcopCode.ECOP_ERROR_996:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_996_CANSEL);
			break;
		case EcopCode.ECOP_ERROR_997:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_997_CANSEL);
			break;
		case EcopCode.ECOP_ERROR_998:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_998_CANSEL);
			break;
		case EcopCode.ECOP_ERROR_999:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_999_CANSEL);
			break;
		case EcopCode.ECOP_ERROR_UNKOWN:
			retmsg = context.getResources().getString(R.string.ECOP_ERROR_UNKOWN_CANSEL);
			break;
		case EcopCode.ECOP_FREE_TIME_OUT:
			retmsg = context.getResources().getString(R.string.ECOP_FREE_TIME_OUT);
			break;
		case EcopCode.ECOP_IS_VICE:
			retmsg = context.getResources().getString(R.string.ECOP_IS_VICE);
			break;
		case EcopCode.ECOP_NO_VICE:
			retmsg = context.getResources().getString(R.string.ECOP_NO_VICE);
			break;
		case EcopCode.ECOP_REQUEST_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_REQUEST_ERROR_CANSEL);
			break;
		case EcopCode.ECOP_SYSTEM_ERROR:
			retmsg = context.getResources().getString(R.string.ECOP_SYSTEM_ERROR_CANSEL);
			break;
		case EcopCode.ECOP_TIME_OUT:
			retmsg = context.getResources().getString(R.string.ECOP_TIME_OUT_CANSEL);
			break;
		case EcopCode.ECOP_TOKEN:
			retmsg = context.getResources().getString(R.string.ECOP_TOKEN_CANSEL);
			break;
		case EcopCode.ECOP_TRY_CATCH:
			retmsg = context.getResources().getString(R.string.ECOP_TRY_CATCH_CANSEL);
			break;
		case EcopCode.ECOP_UNKOWN:
			retmsg = context.getResources().getString(R.string.ECOP_UNKOWN);
			break;
		case EcopCode.ECOP_USED_FREE:
			retmsg = context.getResources().getString(R.string.ECOP_USED_FREE);
			break;
		case EcopCode.ECOP_VICE_WRONG:
			retmsg = context.getResources().getString(R.string.ECOP_VICE_WRONG);
			break;
		case EcopCode.ECOP_WAS_VICE:
			retmsg = context.getResources().getString(R.string.ECOP_WAS_VICE);
			break;
		case EcopCode.ECOP_NOT_RELATION:
			retmsg = context.getResources().getString(R.string.ECOP_NOT_RELATION);
			break;
		case EcopCode.ECOP_NO_MATCH_DATA:
			retmsg = context.getResources().getString(R.string.ECOP_NO_MATCH_DATA);
			break;
		// Unlisted codes, for example 31 (ECOP_VICE_CHECK_FAIL) or 60 (ECOP_NOT_ORDER), get
		// ECOP_DEFAULT_CANSEL here rather than ECOP_DEFAULT.
		default:
			retmsg = context.getResources().getString(R.string.ECOP_DEFAULT_CANSEL);
		}
		return retmsg;
	}
}
