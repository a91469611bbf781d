package com.dorvonor.numberportable.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拨号：用号码的默认外呼号码（主号或副号）直接呼出，没有默认号码或长按时先选择用哪个号码呼出
 */
public class CallPhone {

	/** 来自拨号界面（通话记录、拨号盘搜索） */
	public static final int FROM_CALL = 0;

	private Context context;
	private DialogFactory dialogFactory;

	public CallPhone(Context context) {
		this.context = context;
	}

	/**
	 * @param number 对方号码（可带前缀）
	 * @param from 发起的界面：0 拨号界面，1 短信/拦截，2 联系人
	 * @param choose true 时总是弹出号码选择
	 */
	public void callNumber(final String number, final int from, boolean choose) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		final ArrayList<ViceNumberInfo> numbers = getUsableNumbers();
		if (numbers.isEmpty()) {
			Toast.makeText(context, "没有可用的呼出号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!choose) {
			List<FuHaoBean> beans = new FuHaoDBContentResolver(context).queryFuHaoByContactNumber(number);
			if (beans != null && beans.size() > 0) {
				for (ViceNumberInfo info : numbers) {
					if (info.CallingID.equals(beans.get(0).getCallingId())) {
						call(number, info, from);
						return;
					}
				}
			}
			if (numbers.size() == 1) {
				call(number, numbers.get(0), from);
				return;
			}
		}
		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		for (ViceNumberInfo vice : numbers) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("main", "0".equals(vice.CallingID) ? "主号" : "副号" + vice.CallingID);
			map.put("minor", vice.Number);
			map.put("three", vice.Status || "0".equals(vice.CallingID) ? "" : "已关机");
			datas.add(map);
		}
		dialogFactory = new DialogFactory();
		dialogFactory.getDialog(context, "为" + ContactUtil.getNumber(number) + "选择呼出号码", datas,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialogFactory.dismissDialog();
						call(number, numbers.get(position), from);
					}
				});
	}

	/** 可用于呼出的号码：主号（软件内使用主号打开时）和已开通的副号 */
	private ArrayList<ViceNumberInfo> getUsableNumbers() {
		ArrayList<ViceNumberInfo> usable = new ArrayList<ViceNumberInfo>();
		for (ViceNumberInfo info : NumberNameProvider.query(context)) {
			if ("0".equals(info.CallingID) ? GuideProvider.getMainNumberState(context)
					: "1".equals(info.bussinessStatus)) {
				usable.add(info);
			}
		}
		return usable;
	}

	private void call(String number, ViceNumberInfo info, int from) {
		if (from == FROM_CALL) {
			String event = "0".equals(info.CallingID) ? BuriedPoint.CALL_BY_MAIN_ON_CALLING
					: BuriedPoint.CALL_BY_VICE_ON_CALLING;
			BuriedPoint.goToMaidian(context, event);
			MobclickAgent.onEvent(context, event);
		}
		ContactOperate.call(context, number, info.CallingID);
	}
}
