/*
 * Lets the user pick which calling line (a call-before-selection option, the main number or an
 * extra number) one contact number defaults to, then returns the choice to the launching screen.
 * onCreate runs initIntent, initValue and initUi in that order. The intent supplies the phone list
 * and entry index, the provider query becomes the rows of callSimList, and the adapter and title
 * are built over those rows. Row taps move callSimListIndex and reveal the save button, and save
 * packages the chosen row according to the incoming resultCode.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.DefaultCallNumberSetTypePhoneAdapter;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.ContactUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 功能：默认号码设置
 */
public class ActivityDefaultsCallNumberSetType extends Activity implements OnClickListener, OnItemClickListener {

    ListView                       listViewCallSimType;

    Button                         buttonBack;
    TextView                       textViewTop;
    Button                         buttonSave;

    TextView                       textViewNumberTitle;

    /**
     * Position in callSimList of the chosen row, where 0 is the call-before-selection row and n+1
     * is the n-th provider entry; save reads it.
     */
    int                            callSimListIndex    = 0;
    /**
     * Row that was checked when the screen opened; tapping it again hides the save button because
     * nothing would change.
     */
    int                            selectIndex         = 0;

    DefaultCallNumberSetTypePhoneAdapter adapter;
    /**
     * Taken from the launching intent and handed back unchanged to setResult; it also decides
     * which extras save writes.
     */
    int                            resultCode          = 0;
    private ArrayList<HashMap<String, String>> callSimList = new ArrayList<HashMap<String, String>>();
    String                         number;
    int                            index;
    String                         name;
    /**
     * Replaced by the intent's list; only the entry at index is read and, for result code 999,
     * rewritten.
     */
    ArrayList<HashMap<String, String>> phoneList       = new ArrayList<HashMap<String, String>>();
    ArrayList<ViceNumberInfo>        listViceNumberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_defaults_call_number_set_type);
        init();
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        number = intent.getStringExtra("number");
        number = ContactUtil.getNumber(number);
        index = intent.getIntExtra("index", -1);
        name = intent.getStringExtra("name");
        resultCode = intent.getIntExtra("resultCode", -1);
        phoneList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("phoneList");
    }

    private void initValue() {
    	ArrayList<ViceNumberInfo> listViceNumberInfo = NumberNameProvider.query(this);
        HashMap<String, String> map;
        map = new HashMap<String, String>();
        map.put("callSim", getResources().getString(R.string.call_before_selection));
        // Row 0 is the call-before-selection option and starts checked when the entry has no
        // callSimId; index must be a valid position in phoneList, since the -1 default would fail
        // here.
        if (TextUtils.isEmpty(phoneList.get(index).get("callSimId"))) {
            map.put("check", "true");
        } else {
            map.put("check", "false");
        }
        callSimList.add(map);
        // Provider entry i becomes row i+1, so a match at i=2 sets both indexes to 3. The first
        // entry is labelled as the main number and later ones as vice numbers suffixed with their
        // CallingID.
        for (int i = 0, len = listViceNumberInfo.size(); i < len; i++) {
            map = new HashMap<String, String>();
            map.put("callSimId", listViceNumberInfo.get(i).CallingID);
            map.put("check", "false");
            if (listViceNumberInfo.get(i).CallingID.equals(phoneList.get(index).get("callSimId"))) {
                map.put("check", "true");
                callSimListIndex = i + 1;
                selectIndex = callSimListIndex;
            }
            if (i == 0) {
				map.put("callSim", "主号");
			} else {
				map.put("callSim", "副号" + listViceNumberInfo.get(i).CallingID);
			}
            map.put("callSimNumber", listViceNumberInfo.get(i).Number);
            callSimList.add(map);
        }
    }

    @SuppressLint("WrongViewCast")
    private void initUi() {
        listViewCallSimType = (ListView) findViewById(R.id.listViewCallSimType);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        textViewTop = (TextView) findViewById(R.id.textViewTop);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        textViewNumberTitle = (TextView) findViewById(R.id.textViewNumberTitle);
        buttonSave.setVisibility(View.GONE);

        // The adapter holds callSimList, so initValue must have filled it before this point.
        adapter = new DefaultCallNumberSetTypePhoneAdapter(callSimList, this);
        listViewCallSimType.setAdapter(adapter);
        listViewCallSimType.setOnItemClickListener(this);

        textViewTop.setText(R.string.defaults_number_select);
        buttonBack.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        // headNumber counts the name plus the parenthesised number, and the span starts at 1 to
        // skip the leading character. For a 2-character name and the number 123, headNumber = 2 +
        // 1 + 3 + 1 = 7, so the span covers positions 1 to 8, which is the name and "(123)".
        StringBuffer sb = new StringBuffer("把");
        int headNumber = 0;
        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
            headNumber += name.length();
        }
        if (!TextUtils.isEmpty(number)) {
            sb.append("(");
            sb.append(number);
            sb.append(")");
            headNumber += 1;
            headNumber += number.length();
            headNumber += 1;
        }
        sb.append("默认联系号码设置为:");
        SpannableStringBuilder builder = new SpannableStringBuilder(sb);
        // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        int tempColor = getResources().getColor(R.color.black);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(tempColor);
        builder.setSpan(redSpan, 1, headNumber + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewNumberTitle.setText(builder);
    }

    private void init() {
        initIntent();
        initValue();
        initUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonBack:
            finish();
            break;
        case R.id.buttonSave:
            save();
            break;
        }
    }

    private void save() {
        Intent intent = new Intent();
        HashMap<String, String> map = new HashMap<String, String>();
        // A row after 0 is returned as stored, check key included; row 0 gets a fresh map with an
        // empty id and number so the caller can clear the setting.
        if (callSimListIndex > 0) {
            map = callSimList.get(callSimListIndex);
        } else {
            map.put("callSimId", "");
            map.put("callSim", getResources().getString(R.string.call_before_selection));
            map.put("callSimNumber", "");
        }
        // 111 and 888 return only the entry position and the chosen map for the caller to apply.
        // 999 writes the choice into the entry and returns the whole list with isSave. Any other
        // code returns an empty intent.
        if (resultCode == 111
                || resultCode == 888) {
            intent.putExtra("index", index);
            intent.putExtra("map", map);
        } else if (resultCode == 999) {
            phoneList.get(index).put("callSimId", map.get("callSimId"));
            phoneList.get(index).put("callSim", map.get("callSim"));
            phoneList.get(index).put("callSimNumber", map.get("callSimNumber"));
            intent.putExtra("phoneList", phoneList);
            intent.putExtra("isSave", true);
        }
        // 注意：当直接 finish时，源页面会收到 RESULT_CANCELED，而当 setResult 之后，源页面能收到resultCode
        // 所以在 onActivityResult 中判断 resultCode 时，不能仅判断 == RESULT_OK
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg3) {
        // position indexes callSimList directly because the call-before-selection option occupies
        // row 0.
        adapter.select(position);
        if (position == selectIndex) {
            buttonSave.setVisibility(View.GONE);
        } else {
            buttonSave.setVisibility(View.VISIBLE);
        }
        callSimListIndex = position;
    }
}
