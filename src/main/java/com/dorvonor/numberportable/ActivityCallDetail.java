/*
 * Shows the detail page for one phone number or one contact: the merged call records of all its
 * numbers, the contact's detail view, its main/vice number group, its sign tag and its blacklist
 * state. onCreate only creates the providers. Each onResume re-reads the intent in getDataFromPre,
 * then initViews binds and fills the views, then setListAdapter attaches the record list, and the
 * later steps depend on the fields the earlier ones fill. Most actions share contactId,
 * strangerNum (index 0 is the working number), allNumCallList and groupId. Menu choices go through
 * MenuItemClick. The two Handlers apply sign changes and finish contact deletion on the UI thread,
 * and onActivityResult rebuilds the ContactInfoView after the editor, ringtone, default-number and
 * group screens return.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.CallDetailAdapter;
import com.dorvonor.numberportable.bean.ContactContent;
import com.dorvonor.numberportable.bean.InterceptPhone;
import com.dorvonor.numberportable.bean.InterceptSms;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.bean.StrangerSignBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.callrecord.CallRecordManager1;
import com.dorvonor.numberportable.callrecord.ContactSmart;
import com.dorvonor.numberportable.callrecord.DialRecordData;
import com.dorvonor.numberportable.contactProvider.ContactInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.DBStrangerSignProvider;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.popupWindow.PopupWindowFactory;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.resolver.ContactContentResolver;
import com.dorvonor.numberportable.util.CallPhone;
import com.dorvonor.numberportable.util.ContactNameUtil;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.SmsUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.view.ContactInfoView;
import com.dorvonor.numberportable.view.ContactPopupWindow;
import com.isoft.contactmanager.FindBelongTo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityCallDetail extends Activity implements OnClickListener {

    /**
     * Blacklist and whitelist lookups, adding and removing entries of type 2, and the store of
     * intercepted SMS that is restored when a number leaves the blacklist.
     */
    private InterceptProvider mprovider;

    public static final String[] PHONES_PROJECTION = new String[]{
            "_id", /* id */
            "display_name", /* 联系人名称 */
            "photo_id", /* 头像id */
            "times_contacted",/* 联系人联系次数 */
            "last_time_contacted",/* 最后联系的时间 */
            "label",/* 号码类型 */
    };

    static final int CALL_RECORD = 0;
    static final int CONTACT_DETAIL = 1;
    /**
     * Used as the request code when ActivityContactEditor1 is started, sent to it as the
     * "result_code" extra, and checked by contactEditorRefresh as the result code that triggers a
     * refresh.
     */
    public static final int CONTACT_EDITOR = 2;
    /**
     * 联系人名字
     */
    TextView contactNameTextView;
    /**
     * 返回与编辑按钮的图片
     */
    ImageView backIv, editIv;
    /**
     * 拨打电话和发送短信的按钮
     */
    ImageButton sendSms, callPhone;
    /**
     * 陌生号码联系人的布局
     */
    View defaultLayout;

    // 显示详细信息 or 显示通话记录
    int showPageType;
    /**
     * Rebuilt on every resume by setListAdapter; deleteCallLog calls notifyDataSetChanged on it
     * after a single-row deletion.
     */
    CallDetailAdapter adapter;


    /**
     * The contact's number maps taken from ContactInfo.Numbers; getAllNumCallRecord treats every
     * value whose key is not "type" as a phone number.
     */
    List<HashMap<String, String>> allContactNums;
    /**
     * Call records gathered from every number in allNum, appended in the order the numbers are
     * read; list row positions index straight into this list when a row is deleted.
     */
    ArrayList<DialRecordData> allNumCallList;
    /**
     * Numbers of the current subject: a single entry from the "number" extra for a stranger, or
     * every number of the contact. Element 0 is the number used for calling, SMS, sign, group and
     * blacklist checks.
     */
    String[] strangerNum;
    /**
     * Numbers whose records were loaded; handed to the adapter and to getOnePersonInterceptPhone.
     */
    ArrayList<String> allNum;
    /**
     * 联系人详情的图标
     */
    RelativeLayout contactImg;
    /**
     * Only entries with key "type" are put here, so each number's type overwrites the previous one
     * and the map ends up holding the last type read.
     */
    HashMap<String, String> numberKindmap;

    /**
     * Re-queried from contactId; getAllNumCallRecord and setContactCompanyAndPosition treat null
     * as the stranger case.
     */
    ContactInfo contactInfo;
    /**
     * A value of 0 means no matching contact; a lookup result of -1 is mapped to 0 in
     * getDataFromPre, and checks elsewhere use "< 1" for the same case.
     */
    int contactId;
    Intent intent;
    /**
     * When it starts with "-", the stranger detail layout shows "未知号码" instead of the number.
     */
    public String originNumber;
    ListView listView;
    CallRecordManager1 callRecordManager1;
    public String callName;
    View contactLayout, detailAndCallRecordLayout;
    TextView newContactNumTextView, newContactPlaceTextView;
    ImageView doMoreIv;
    LinearLayout linearlayout1;
    TextView dutyTextView, companyTextView;
    private Drawable drawable;
    /**
     * Creates the providers and dialog factory once per instance; data and views are loaded in
     * onResume instead, so they are rebuilt every time the page comes back to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_detail);
        resolver = new FuHaoDBContentResolver(this);
        mprovider = new InterceptProvider(this);
        ssprovider = new DBStrangerSignProvider(this);
        dialogFactory = new DialogFactory();
        // Type 2 is the same list type used when numbers are added to the blacklist below.
        blacknumberlistinfo = mprovider.queryAllNumberListByType(2);

        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * getDataFromPre must run first, because initViews and setListAdapter read strangerNum,
     * contactId, showPageType and allNumCallList, which it fills.
     */
    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 取得数据
         */
        getDataFromPre();
        initViews();
        setListAdapter();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows the take-off button for the main group only while GuideProvider reports the main
     * number state as false.
     */
    private void setZhuhaoView(){
        boolean notClose = GuideProvider.getMainNumberState(this);
        if(!notClose){
            bt_zhuhao_takeOff.setVisibility(View.VISIBLE);
        }else{
            bt_zhuhao_takeOff.setVisibility(View.GONE);
        }
    }

    /**
     * group0 is the main number group and group1 to group3 the vice groups;
     * globalInitGroupButtonState makes each one visible only when a matching CallingID is
     * configured.
     */
    Button group1, group2, group3, group0;

    /**
     * Clicking the group the number is already in asks whether to leave it (setDialog); clicking
     * any other group asks whether to join it (showConfirmDialog). Each case first records an
     * analytics event.
     */
    private View.OnClickListener mGroupButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String callingId = "-1";
            Log.e("ljc", "分组点击");
            switch (v.getId()) {
                case R.id.groupone:
                    Log.e("ljc", "//联系人详情-号码分组-选择副号");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_VICE);
                    MobclickAgent.onEvent(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_VICE);
                    // 已在该分组中则询问是否移出
                    if (groupId.equals("1")) {
                        setDialog("副1");
                        return;
                    }
                    callingId = "1";
                    break;
                case R.id.grouptwo:
                    Log.e("ljc", "//联系人详情-号码分组-选择副号");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_VICE);
                    MobclickAgent.onEvent(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_VICE);
                    if (groupId.equals("2")) {
                        setDialog("副2");
                        return;
                    }
                    callingId = "2";
                    break;
                case R.id.groupthree:
                    Log.e("ljc", "//联系人详情-号码分组-选择副号");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_VICE);
                    MobclickAgent.onEvent(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_VICE);
                    if (groupId.equals("3")) {
                        setDialog("副3");
                        return;
                    }
                    callingId = "3";
                    break;
                case R.id.groupzero:
                    Log.e("ljc", "//联系人详情-号码分组-选择主号");
                    BuriedPoint.getInstance();
                    BuriedPoint.goToMaidian(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_MAIN);
                    MobclickAgent.onEvent(ActivityCallDetail.this, BuriedPoint.CANTACTDETAL_NUMBER_MAIN);
                    if (groupId.equals("0")) {
                        setDialog("主号");
                        return;
                    }
                    callingId = "0";
                    break;
                default:
                    break;
            }
            showConfirmDialog(callingId);
        }
    };

    /**
     * strangerNum[0] is passed as the page's primary number; the adapter also gets the tag flag
     * and the intercepted-call map loaded in getAllNumCallRecord.
     */
    private void setListAdapter() {
        adapter = new CallDetailAdapter(this, allNumCallList, strangerNum[0], allNum, isMakeTag, onePersonInterceptPhone);
        allNumCallList.isEmpty();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);

    }

    /**
     * Tapping a record calls that record's own number, which can differ from strangerNum[0] when a
     * contact has several numbers.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            DialRecordData dialRecordData = (DialRecordData) listView.getItemAtPosition(position);

            CallPhone callPhone = new CallPhone(ActivityCallDetail.this);
            callPhone.callNumber(dialRecordData.getPhoneNum(), 0, false);
        }
    };
    /**
     * Returning true consumes the long press, so the short-click call is not also started. The row
     * position is passed on so that only that record can be deleted.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            ListView listView = (ListView) parent;
            final DialRecordData dialRecordData = (DialRecordData) listView.getItemAtPosition(position);
            showLongClickDialog(dialRecordData.getPhoneNum(),
                    ContactProvider.getContactIDByNumber(ActivityCallDetail.this, dialRecordData.getPhoneNum()), position);
            return true;
        }
    };

    DialogFactory dialogFactory2 = new DialogFactory();

    /**
     * The items come from call_record_longclick_item: 0 opens messaging with the contact name and
     * the record's number, 1 copies the number, 2 deletes only this record. position1 is the row
     * index that deleteCallLog uses to index allNumCallList.
     */
    private void showLongClickDialog(final String number, int contactId,
                                     final int position1) {
        dialogFactory2.getListViewDialog(this, number,
                getResources().getStringArray(R.array.call_record_longclick_item),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        switch (position) {
                            case 0:
                                Bundle bundle = new Bundle();
                                bundle.putString("contactName", callName);
                                bundle.putString("address", number);
                                ContactOperate.GotoMessage(ActivityCallDetail.this, bundle);
                                dialogFactory2.dismissDialog();
                                break;
                            case 1:
                                copyText(number);
                                // Duration 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(ActivityCallDetail.this, getString(R.string.copy_sucess), 0).show();
                                dialogFactory2.dismissDialog();
                                break;
                            case 2:
                                dialogFactory2.dismissDialog();
                                deleteCallLog(allNumCallList, position1);
                                break;

                            default:
                                break;
                        }

                    }
                });
    }

    ClipboardManager cm;
    PopupWindow popupWindow;

    /**
     * Writes plain text through the same text ClipboardManager service that initViews stores in
     * cm.
     */
    public void copyText(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(content);
    }

    TextView kongge;
    View contactInfoView;
    ContactInfoView contactInfoViews;
    TextView callDetailTextView, callRecordTextView;
    LinearLayout contactMsgLayout;

    private LinearLayout linearLayoutPhoneNumber;

    /**
     * Called on every resume, so views are looked up and listeners registered again each time. The
     * fill steps at the end must follow the lookups: setOrHindeSign can overwrite the company and
     * duty lines that setContactCompanyAndPosition set, and setViewsShowOrHidden sets the number
     * text read just after.
     */
    private void initViews() {
        loadingDialog = new DialogGuide(this);
        drawable = getResources().getDrawable(R.drawable.h_arrow_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        linearlayout1 = (LinearLayout) findViewById(R.id.linearlayout1);
        contactNameTextView = (TextView) findViewById(R.id.contactName);
        callDetailTextView = (TextView) findViewById(R.id.callDetail);
        callRecordTextView = (TextView) findViewById(R.id.callRecord);
        bt_zhuhao_takeOff = (Button) findViewById(R.id.tishi_zhuhaotakeoff);
        dutyTextView = (TextView) findViewById(R.id.duty);
        companyTextView = (TextView) findViewById(R.id.company);
        detailAndCallRecordLayout = findViewById(R.id.linearlayout2);
        newContactNumTextView = (TextView) findViewById(R.id.newContactNum);
        newContactPlaceTextView = (TextView) findViewById(R.id.newContactPlace);
        contactMsgLayout = (LinearLayout) findViewById(R.id.contactDetailMsg);
        linearLayoutPhoneNumber = (LinearLayout)findViewById(R.id.linearLayoutPhoneNumber);
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        backIv = (ImageView) findViewById(R.id.back);
        editIv = (ImageView) findViewById(R.id.edit);
        doMoreIv = (ImageView) findViewById(R.id.doMore);
        sendSms = (ImageButton) findViewById(R.id.sendMsg);
        callPhone = (ImageButton) findViewById(R.id.callPhone);
        // A stranger's title is the raw number; a contact's title is the display name loaded in
        // getAllNumCallRecord.
        contactNameTextView.setText(contactId == 0 ? strangerNum[0] : callName);
        StringBuffer sb = new StringBuffer();
        // The number's location lookup; when it returns empty text, "未知号码" is shown instead.
        sb.append(FindBelongTo.getAddressByNumber(strangerNum[0], this));
        if (TextUtils.isEmpty(sb))
            sb.append("未知号码");
        newContactPlaceTextView.setText(sb.toString());
        listView = (ListView) findViewById(R.id.listView);
        contactLayout = findViewById(R.id.newContactMsg);
        defaultLayout = findViewById(R.id.defaultLayout);
        /**
         * 联系人详情图片的布局
         */
        contactImg = (RelativeLayout) findViewById(R.id.linearLayout1);
        group1 = (Button) findViewById(R.id.groupone);
        group2 = (Button) findViewById(R.id.grouptwo);
        group3 = (Button) findViewById(R.id.groupthree);
        group0 = (Button) findViewById(R.id.groupzero);
        group1.setOnClickListener(mGroupButtonClickListener);
        group2.setOnClickListener(mGroupButtonClickListener);
        group3.setOnClickListener(mGroupButtonClickListener);
        group0.setOnClickListener(mGroupButtonClickListener);
        leftIv = (ImageView) findViewById(R.id.leftIv);
        rightIv = (ImageView) findViewById(R.id.rightIv);
        findViewById(R.id.layoutleft).setOnClickListener(this);
        findViewById(R.id.layoutright).setOnClickListener(this);
        backIv.setOnClickListener(this);
        editIv.setOnClickListener(this);
        doMoreIv.setOnClickListener(this);
        sendSms.setOnClickListener(this);
        callPhone.setOnClickListener(this);
        setContactCompanyAndPosition();
        setViewsShowOrHidden();
        setOrHindeSign();
        globalInitGroupButtonState();
        // The number is read once here, after setViewsShowOrHidden has filled this text view in
        // stranger detail mode, and the click handlers below keep that value.
        final String phoneNumber = newContactNumTextView.getText().toString();
        linearLayoutPhoneNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhone callPhone = new CallPhone(ActivityCallDetail.this);
                callPhone.callNumber(phoneNumber, 2, false);
            }
        });

        linearLayoutPhoneNumber.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setLongOnClickDialog(phoneNumber);
                return false;
            }
        });

    }

    /**
     * Items from calldetial_long_items: 0 copies the number and shows a toast, 1 calls it with the
     * third argument set to true. The dialog is dismissed after any item, including positions
     * outside both cases.
     */
    private void setLongOnClickDialog(final String phonenumber) {
        String[] datas = getResources().getStringArray(R.array.calldetial_long_items);
        dialogFactory.getListViewDialog(this, phonenumber, datas, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        cm.setText(phonenumber);
                        ToastUtil.showToastAtBottom(ActivityCallDetail.this, "号码复制成功");
                        break;
                    case 1:
                        CallPhone callPhone = new CallPhone(ActivityCallDetail.this);
                        callPhone.callNumber(phonenumber, 0, true);
                        break;
                }
                dialogFactory.dismissDialog();
            }
        });
    }

    /**
     * Removes the number from its group: groupId becomes "-1" so the next button click offers to
     * join, every button is shown unselected, the number's FuHao row is deleted and the stored
     * number is rewritten with the prefix GlobalData gives for group "0".
     */
    private void cancelSelect(){
        groupId = "-1";
        group0.setBackgroundResource(R.drawable.group_button_unselected);
        bt_zhuhao_takeOff.setVisibility(View.GONE);
        group1.setBackgroundResource(R.drawable.group_button_unselected);
        group2.setBackgroundResource(R.drawable.group_button_unselected);
        group3.setBackgroundResource(R.drawable.group_button_unselected);
        FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(this);
        String number = ContactUtil.getNumber(strangerNum[0]);
        fuHaoDBContentResolver.deleteFuHao(number);
        ContactUtil.changNumberByNumber(this,number, GlobalData.getVicePre("0", number));
    }

    /**
     * Maps the group id to its label for the question text; only the confirm button calls
     * saveGroupInfo, and cancel just closes the dialog.
     */
    private void showConfirmDialog(final String group){
        String groupName = null;
        Log.v("YQS"," showConfirmDialog group = "+group);
        if(group.equals("0")){
            groupName = "主号";
        }else if(group.equals("1")){
            groupName = "副1";
        }else if(group.equals("2")){
            groupName = "副2";
        }else if(group.equals("3")){
            groupName = "副3";
        }

        final DialogFactory dialogFactory = new DialogFactory();
        dialogFactory.getDialog(this, "更改号码分组", "确定要将该联系人加入"+groupName+"分组?", "确定", "取消", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogFactory.dismissDialog();
                saveGroupInfo(group);
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogFactory.dismissDialog();
            }
        });
    }

    /**
     * Confirmation for leaving the current group; confirm runs cancelSelect.
     */
    private void setDialog(String groupName){
        final DialogFactory dialogFactory = new DialogFactory();
        dialogFactory.getDialog(this, "更改号码分组", "确定要将该联系人移出"+groupName+"分组?", "确定", "取消", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogFactory.dismissDialog();
                cancelSelect();
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogFactory.dismissDialog();
            }
        });
    }
    /**
     * groupId is updated first so a later click on the same button takes the "leave group" path.
     * The old FuHao row is deleted before the new one is inserted, so this path leaves one row per
     * normalized number. The name field is set to the number itself, and a stranger's contact id
     * is stored as "0".
     */
    private void saveGroupInfo(String group){
        groupId = group;
        group0.setBackgroundResource(R.drawable.group_button_unselected);
        group1.setBackgroundResource(R.drawable.group_button_unselected);
        group2.setBackgroundResource(R.drawable.group_button_unselected);
        group3.setBackgroundResource(R.drawable.group_button_unselected);

        if(group.equals("0")){
            group0.setBackgroundResource(R.drawable.group_button_selected);
            // Only the main group can show the take-off button, and setZhuhaoView still checks the
            // GuideProvider state.
            setZhuhaoView();
        }else if(group.equals("1")){
            group1.setBackgroundResource(R.drawable.group_button_selected);
            bt_zhuhao_takeOff.setVisibility(View.GONE);
        }else if(group.equals("2")){
            group2.setBackgroundResource(R.drawable.group_button_selected);
            bt_zhuhao_takeOff.setVisibility(View.GONE);
        }else if(group.equals("3")){
            group3.setBackgroundResource(R.drawable.group_button_selected);
            bt_zhuhao_takeOff.setVisibility(View.GONE);
        }
        FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(this);
        String number = ContactUtil.getNumber(strangerNum[0]);
        fuHaoDBContentResolver.deleteFuHao(number);
        FuHaoBean bean = new FuHaoBean();
        bean.setCallingId(group);
        bean.setContactNumber(number);
        bean.setContactName(number);
        bean.setContactId(String.valueOf(contactId));

        ContactUtil.changNumberByNumber(this,number, GlobalData.getVicePre(group, number));
        fuHaoDBContentResolver.insert(bean);
    }
    /**
     * Makes visible the button for each CallingID "0" to "3" that NumberNameProvider returns. Then
     * it finds the current group: for a contact, the callSimId of the first phone entry; for a
     * stranger, the CallingId of the first FuHao row for the normalized number. Any early return
     * leaves groupId as the intent set it (or "-2") and leaves the button backgrounds unchanged.
     */
    private void globalInitGroupButtonState(){
        ArrayList<ViceNumberInfo> listViceNumberInfo = NumberNameProvider.query(this);
        int size = listViceNumberInfo.size();
        for(int i = 0; i < size; i++){
            String CallingID = listViceNumberInfo.get(i).CallingID;
            if(TextUtils.equals(CallingID, "0")){
                group0.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(CallingID, "1")){
                group1.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(CallingID, "2")){
                group2.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(CallingID, "3")){
                group3.setVisibility(View.VISIBLE);
            }
        }

        if(contactId > 0){
            ContactContentResolver contactContentResolver = new ContactContentResolver(this);
            ContactContent cc = contactContentResolver.prepare(contactId);
            if (cc.phoneList.isEmpty()) {
                return;
            }
            HashMap<String, String> map = cc.phoneList.get(0);
            Log.v("YQS", " detail callid = "+map.get("callSimId"));
            if(TextUtils.isEmpty(map.get("callSimId"))){
                return;
            }
            // For example, a first phone entry with callSimId "2" leaves groupId "2", so below
            // only group2 gets the selected background.
            groupId = map.get("callSimId");

        }else{
            String number = ContactUtil.getNumber(strangerNum[0]);
            if(TextUtils.isEmpty(number)){
                return;
            }
            FuHaoDBContentResolver resolver = new FuHaoDBContentResolver(this);
            ArrayList<FuHaoBean> fuHaoBeans1 = (ArrayList<FuHaoBean>)resolver
                    .queryFuHaoByContactNumber(number);
            boolean isCalling = fuHaoBeans1.size() > 0;
            if(!isCalling){
                return;
            }
            groupId = fuHaoBeans1.get(0).getCallingId();
        }
        Log.v("YQS", " detailactivity groupId = "+groupId);

        group0.setBackgroundResource(R.drawable.group_button_unselected);
        group1.setBackgroundResource(R.drawable.group_button_unselected);
        group2.setBackgroundResource(R.drawable.group_button_unselected);
        group3.setBackgroundResource(R.drawable.group_button_unselected);
        if(TextUtils.equals(groupId, "0")){
            group0.setBackgroundResource(R.drawable.group_button_selected);
            setZhuhaoView();
        }else if(TextUtils.equals(groupId, "1")){
            group1.setBackgroundResource(R.drawable.group_button_selected);
        }else if(TextUtils.equals(groupId, "2")){
            group2.setBackgroundResource(R.drawable.group_button_selected);
        }else if(TextUtils.equals(groupId, "3")){
            group3.setBackgroundResource(R.drawable.group_button_selected);
        }
    }
    /**
     * 设置号码标记信息是否显示
     */
    private void setOrHindeSign() {
        // Both flags are re-read on every call, so the sign area and menu labels follow changes
        // made in this page. A signed number shows "已标记为" on the company line and the sign text on
        // the duty line; otherwise the contact's company and title are restored.
        isaddsign = ssprovider.isSingBean(strangerNum[0]);
        isinblack = mprovider.isInBlackList(strangerNum[0]);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contactNameTextView.getLayoutParams();
        if (isaddsign) {
            StrangerSignBean ssbean = ssprovider.getSingBean(strangerNum[0]);
            linearlayout1.setVisibility(View.VISIBLE);
            companyTextView.setVisibility(View.VISIBLE);
            dutyTextView.setVisibility(View.VISIBLE);
            companyTextView.setText("已标记为");
            dutyTextView.setText(ssbean.getSigncontent());
            // In RelativeLayout rules -1 is RelativeLayout.TRUE and 0 clears the rule, so the name
            // moves to the top to leave room for the second line.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        } else {
            setContactCompanyAndPosition();
        }
        contactNameTextView.setLayoutParams(lp);
    }

    /**
     * The name is centered vertically when no second line is shown and aligned to the top when a
     * company or title is shown. The kongge spacer is made visible only when both are present. For
     * example, a company with no title shows the company, hides the duty line and top-aligns the
     * name.
     */
    private void setContactCompanyAndPosition() {
        kongge = (TextView) findViewById(R.id.kongge);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contactNameTextView.getLayoutParams();
        if (contactInfo != null) {
            boolean isHaveCompany, isHaveCompanyPosition;
            isHaveCompany = !TextUtils.isEmpty(contactInfo.Company);
            isHaveCompanyPosition = !TextUtils.isEmpty(contactInfo.Title);
            if (!isHaveCompany && !isHaveCompanyPosition) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                companyTextView.setVisibility(View.GONE);
                dutyTextView.setVisibility(View.GONE);
            } else {
                if (isHaveCompany) {
                    companyTextView.setVisibility(View.VISIBLE);
                    companyTextView.setText(contactInfo.Company);
                    if (isHaveCompanyPosition) {
                        kongge.setVisibility(View.VISIBLE);
                        dutyTextView.setVisibility(View.VISIBLE);
                        dutyTextView.setText(contactInfo.Title);
                    } else {
                        dutyTextView.setVisibility(View.GONE);
                    }
                } else {
                    companyTextView.setVisibility(View.GONE);
                    kongge.setVisibility(View.GONE);
                    dutyTextView.setVisibility(View.VISIBLE);
                    dutyTextView.setText(contactInfo.Title);
                }
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            }
        } else {
            companyTextView.setVisibility(View.GONE);
            dutyTextView.setVisibility(View.GONE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        contactNameTextView.setLayoutParams(lp);
    }

    /***
     * 根据是否为联系人及是否有通话记录显示或隐藏各布局
     */
    private void setViewsShowOrHidden() {
        // showPageType 1 is detail mode, set by a "showType" extra or by having no call records; 0
        // is record mode. In detail mode a stranger gets the new-contact block and a new-contact
        // icon on the edit button. A contact gets the detail view with the record list hidden, and
        // the tab bar appears only when records exist.
        contactImg.setBackgroundColor(Color.parseColor("#2a7abf"));

        boolean isHasCallRecord = allNumCallList.size() > 0;
        if (showPageType == 1) {
            if (contactId == 0) {
                detailAndCallRecordLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.VISIBLE);
                newContactNumTextView.setText(originNumber.startsWith("-") ? "未知号码" : strangerNum[0]);
                defaultLayout.setVisibility(View.VISIBLE);
                editIv.setImageResource(R.drawable.h_newcontact);
            } else {
                // 载入联系人详情布局
                getContactDetailLayout();

                editIv.setImageResource(R.drawable.h_edit);

                contactMsgLayout.setVisibility(View.VISIBLE);
                contactInfoViews.getView().setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                detailAndCallRecordLayout.setVisibility(isHasCallRecord ? View.VISIBLE : View.GONE);
                // With no records, 2 matches neither branch of switchView, so the tab styles stay
                // as the layout defines them.
                switchView(isHasCallRecord ? 1 : 2);
                contactLayout.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.GONE);

            }

        } else {
            // Record mode. For a stranger, the layouts keep their states from the XML.
            rightIv.setVisibility(View.INVISIBLE);

            if (contactId != 0) {

                editIv.setImageResource(R.drawable.h_edit);

                contactLayout.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.GONE);

            }
        }
    }

    ImageView leftIv, rightIv;

    /*
     * 切换通话记录与联系人详情标签的显示
     */
    private void switchView(int type) {
        // Type 0 highlights the call-record tab and shows the left marker, type 1 highlights the
        // detail tab and shows the right marker, and any other value changes nothing.
        if (type == 0) {
            /**
             * 通话记录
             */
            callDetailTextView.setTextSize(15);
            callRecordTextView.setTextSize(16);
            callRecordTextView.setTextColor(Color.parseColor("#ffffff"));
            callDetailTextView.setTextColor(Color.parseColor("#66ffffff"));
            leftIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            /**
             * 联系人详情
             */
            callRecordTextView.setTextSize(15);
            callDetailTextView.setTextSize(16);
            callDetailTextView.setTextColor(Color.parseColor("#ffffff"));
            callRecordTextView.setTextColor(Color.parseColor("#66ffffff"));
            leftIv.setVisibility(View.INVISIBLE);
            rightIv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Creates the ContactInfoView only once per instance and adds it to contactMsgLayout. Later
     * calls reuse it until contactEditorRefresh or setResultRing replace it or onDestroy drops it.
     */
    private void getContactDetailLayout() {
        if (contactInfoViews == null) {
            contactInfoViews = new ContactInfoView(this, contactId, ActivityDefaultsCallNumberSet.class, strangerNum[0],bt_zhuhao_takeOff);
            contactInfoView = contactInfoViews.getView();
            contactMsgLayout.addView(contactInfoView);
        }
    }

    /**
     * The intent's "type" extra, passed on unchanged to ActivityDefaultsCallNumberSet.
     */
    int type = -1;

    /**
     * Runs on every resume. allNumCallList is recreated here, so the records are reloaded rather
     * than appended again.
     */
    private void getDataFromPre() {
        intent = getIntent();
        allNumCallList = new ArrayList<DialRecordData>();
        callRecordManager1 = CallRecordManager1.getInstance();

        // Creates the call-record singleton when none exists yet, then reads it again so that
        // callRecordManager1 is not left null.
        if (null == callRecordManager1) {
            CallRecordManager1.createInstance(this);
        }

        callRecordManager1 = CallRecordManager1.getInstance();

        // A non-zero contactId from earlier (for example one set by an editor result) is kept
        // instead of the intent's value.
        contactId = contactId == 0 ? intent.getIntExtra("contactId", 0) : contactId;
        // Only the presence of the "showType" extra counts, not its value.
        showPageType = intent.hasExtra("showType") ? 1 : 0;
        groupId = (intent.hasExtra("groupId") ? intent.getStringExtra("groupId") : "-2");

        //号码分类
        String strnum = intent.getStringExtra("number");
        // When a number arrives together with a real group id (not "-2" or "-1"), the contact is
        // resolved again from the number, and "not found" (-1) becomes 0.
        if(strnum != null){
            if(!groupId.equals("-2") && !groupId.equals("-1")){
                contactId = ContactProvider.getContactIDByNumber(this, strnum);
                if (contactId == -1) {
                    contactId = 0;
                }
            }
        }
        Log.v("YQS", " detail   contactid = " + contactId);

        // A stranger gets a one-element array from the "number" extra. A contact gets all of its
        // numbers, or that same single extra when the contact has no numbers.
        if (contactId == 0) {
            strangerNum = new String[1];
            strangerNum[0] = strnum;
        } else {
            List<String> numberlist = ContactProvider.getNumbersByContactId(this, contactId);
            strangerNum = new String[numberlist.size()];

            if (numberlist.size() > 0) {
                for (int i = 0; i < numberlist.size(); i++) {
                    strangerNum[i] = numberlist.get(i);
                }
            } else {
                strangerNum = new String[1];
                strangerNum[0] = strnum;
            }

        }

        originNumber = intent.getStringExtra("originNumber");
        callName = intent.getStringExtra("name");

        type = intent.getIntExtra("type", -1);
        choicePosition = intent.getIntExtra("choicePosition", -1);
        isMakeTag = intent.getBooleanExtra("isMakeTag", false);

        // A serialized ContactSmart overrides contactId: a null or empty id gives 0, otherwise the
        // parsed integer. strangerNum has already been built at this point and is not rebuilt.
        contactSmart = (ContactSmart) intent.getSerializableExtra("contact");
        if (contactSmart != null) {
            if (contactSmart.getContactId() == null || contactSmart.getContactId().equals("")) {
                contactId = 0;
            } else {
                contactId = Integer.valueOf((TextUtils.isEmpty(contactSmart.getContactId()) ? "0" : contactSmart
                        .getContactId()));
            }
        }
        // Last fallback: the contact is looked up from the first number.
        if (contactId < 1) {
            contactId = ContactNameUtil.getContactIdByNumber(strangerNum[0]);
        }
        contactInfo = ContactInfo.queryInfo(this, contactId + "");
        getAllNumCallRecord(contactInfo);

        // With no call records at all, the page is forced into detail mode.
        if (allNumCallList == null || allNumCallList.size() < 1) {

            showPageType = 1;
        }
    }

    /**
     * 读取联系人所有号码的通话记录
     *
     * @param contactInfo 联系人信息，为空时按陌生号码读取
     */
    private void getAllNumCallRecord(ContactInfo contactInfo) {
        // With no ContactInfo, only the normalized first number is queried. Otherwise each map
        // value whose key is not "type" is queried with spaces removed, and its records are
        // appended. The records are not re-sorted here, and a number listed twice is queried and
        // appended twice. The contact's display name also replaces callName.
        allNum = new ArrayList<String>();

        if (contactInfo == null) {

            allNumCallList.addAll(callRecordManager1.getAllCallRecordByOneNum(ContactUtil.getNumber(strangerNum[0])));
            allNum.add(ContactUtil.getNumber(strangerNum[0]));
        } else {

            allContactNums = contactInfo.Numbers;
            callName = contactInfo.DisPlayName;
            int len = allContactNums.size();
            numberKindmap = new HashMap<String, String>();
            for (int i = 0; i < len; i++) {
                HashMap<String, String> map = allContactNums.get(i);
                System.out.println("map:" + map);
                Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if ("type".equals(key)) {
                        numberKindmap.put(key, value);
                        continue;
                    }
                    allNum.add(value);

                    ArrayList<DialRecordData> dataLists = callRecordManager1
                            .getAllCallRecordByOneNum(ContactUtil.getNumber(value).replaceAll(" ", ""));

                    allNumCallList.addAll(dataLists);
                }
            }

        }
        // Looked up from all the numbers gathered above and handed to the list adapter.
        onePersonInterceptPhone = mprovider.getOnePersonInterceptPhone(allNum);

    }

    /**
     * Take-off button for the main group; it is also passed into every ContactInfoView.
     */
    private Button bt_zhuhao_takeOff;
    /**
     * Sent back to ActivityCallList with result code 11 after a contact is deleted.
     */
    int choicePosition;
    boolean isMakeTag;
    FuHaoDBContentResolver resolver;
    boolean isinblack;
    /**
     * Blacklist entries (type 2), loaded once in onCreate.
     */
    private ArrayList<NumberListInfo> blacknumberlistinfo;
    /**
     * Refreshed each time the more-menu opens; while true, the blacklist options only show a
     * toast.
     */
    private boolean isinwhite;
    boolean isaddsign;
    private DBStrangerSignProvider ssprovider;
    ContactSmart contactSmart;
    HashMap<Integer, InterceptPhone> onePersonInterceptPhone;
    ContactPopupWindow cpw;
    DialogFactory dialogFactory;
    DialogFactory dialogFactory3 = new DialogFactory();
    DialogFactory dialogFactory4 = new DialogFactory();
    DialogFactory dialogFactory5 = new DialogFactory();
    PopupWindowFactory windowFactory = new PopupWindowFactory();
    /**
     * "-2" means no group was passed in, "-1" means the number was just removed from its group,
     * and "0" to "3" name the main and vice groups.
     */
    public String groupId = "-2";

    /**
     * On a contact, position 0 only closes the popup; every other case clears all loaded call
     * records after confirmation.
     */
    AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (contactId > 0 && position == 0) {
                windowFactory.dismissPopupWindow();
            } else {
                deleteCallLog(allNumCallList, -1);
                windowFactory.dismissPopupWindow();
            }
        }
    };

    /**
     * Handles the header buttons, the two tabs, the SMS and call buttons, and the default-number
     * layout; the group buttons and list rows have their own listeners.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.edit:
                // 如果当前号码不存在匹配的联系人，那么就将该号码作为参数传给新建联系人接口
                if (contactId < 1) {
                    gotoNewContact(strangerNum[0]);
                } else {
                    Intent it = new Intent(this, ActivityContactEditor1.class);
                    it.putExtra("contactId", (long) contactId);
                    it.putExtra("groupId", groupId);
                    it.putExtra("result_code", CONTACT_EDITOR);
                    startActivityForResult(it, CONTACT_EDITOR);
                }
                break;
            case R.id.doMore:
                shwoDeleteContactAndCallRecordDialog();
                break;
            case R.id.layoutleft:
                Log.e("ljc", "//联系人详情-通话记录");
                BuriedPoint.getInstance();
                BuriedPoint.goToMaidian(this, BuriedPoint.CANTACTDETAL_CALLLOG);
                MobclickAgent.onEvent(this,BuriedPoint.CANTACTDETAL_CALLLOG);
                // 8 is View.GONE; the detail view is hidden so that only the record list shows.
                contactMsgLayout.setVisibility(8);
                if (contactInfoViews != null) contactInfoViews.getView().setVisibility(8);

                switchView(0);
                listView.setVisibility(View.VISIBLE);
                break;

            case R.id.layoutright:
                switchView(1);
                listView.setVisibility(View.GONE);

                // ContactInfoView takes the id as a long.
                long cid = contactId;

                if (contactInfoViews == null) {
                    contactInfoViews = new ContactInfoView(this, cid, ActivityDefaultsCallNumberSet.class, strangerNum[0],bt_zhuhao_takeOff);
                    contactInfoView = contactInfoViews.getView();
                    contactMsgLayout.addView(contactInfoView);
                }
                contactInfoViews.getView().setVisibility(View.VISIBLE);
                contactMsgLayout.setVisibility(View.VISIBLE);

                break;

            // SMS and the call button both use only the first number, even for a contact with
            // several.
            case R.id.sendMsg:
                Bundle bundle = new Bundle();
                bundle.putString("contactName", callName);
                bundle.putString("address", strangerNum[0]);
                ContactOperate.GotoMessage(this, bundle);

                break;

            case R.id.callPhone:
                // 拨打当前第一个号码
                CallPhone callPhone = new CallPhone(this);
                callPhone.callNumber(strangerNum[0], 0, false);
                break;

            // Opens the default-number screen with the contact id, name, normalized first number
            // and the intent's type.
            case R.id.defaultLayout:

                Intent intent = new Intent(this, ActivityDefaultsCallNumberSet.class);
                intent.putExtra("contactId", contactId);
                intent.putExtra("firstName", callName);
                intent.putExtra("number", ContactUtil.getNumber(strangerNum[0]));
                intent.putExtra("type", type);

                startActivity(intent);

                break;
            default:
                break;
        }
    }

    private DialogGuide loadingDialog = null;

    /**
     * The black, sign and white flags are re-read just before the menu is built, so the labels
     * match the current state. Strangers get do_more1, where index 1 becomes "取消标记" when signed.
     * Contacts get do_more2. In both, index 2 becomes "移出黑名单" when the first number is
     * blacklisted.
     */
    private void shwoDeleteContactAndCallRecordDialog() {
        isinblack = mprovider.isInBlackList(strangerNum[0]);
        isaddsign = ssprovider.isSingBean(strangerNum[0]);
        isinwhite = mprovider.isInWhiteList(strangerNum[0]);
        String[] options;
        if (contactId < 1) {

            //这个是陌生号码
            options = getResources().getStringArray(R.array.do_more1);
            if (isinblack) {
                options[2] = "移出黑名单";
            }
            if (isaddsign) {
                options[1] = "取消标记";
            }
            showPopuWindowDialog(options, 0);
        } else {

            //这个是联系人
            options = getResources().getStringArray(R.array.do_more2);
            if (isinblack) {
                options[2] = "移出黑名单";
            }
            showPopuWindowDialog(options, 1);

        }

    }

    /**
     * type 0 selects the stranger branch of MenuItemClick and 1 the contact branch; the popup is
     * anchored under the more button.
     */
    private void showPopuWindowDialog(String options[], int type) {
        MenuItemClick menuItemClick = new MenuItemClick(type);
        cpw = new ContactPopupWindow(this, options, menuItemClick, null);
        cpw.showPOPBottom2(doMoreIv);

    }

    DialogFactory dialogFactory1 = new DialogFactory();
    private Dialog inputdialog;

    /**
     * When a sign exists, message 2 removes it from every number. Otherwise a list of preset signs
     * is shown: position 4 opens a free-entry dialog tied to mhandler, and every other position
     * sends the preset text as msg.obj to mhandler.
     */
    private void addOrRemoveSign(String phonenumber) {
        if (isaddsign) {

            handler.sendEmptyMessage(2);
        } else {
            final String title = "标记" + phonenumber + "为";
            final String[] datas = getResources().getStringArray(R.array.sign_list_items);

            dialogFactory1.getListViewDialog(this, title, datas, new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 4) {
                        inputdialog = dialogFactory2.getDialog(ActivityCallDetail.this, title, "确定", "取消", mhandler, 5);
                    } else {
                        Message message = Message.obtain();
                        message.obj = datas[position];
                        mhandler.sendMessage(message);
                    }
                    dialogFactory1.dismissDialog();
                }
            });

        }

    }

    /**
     * Runs on the UI thread, so the worker thread in toDeleteContact can finish through it.
     * Message 1 follows contact deletion; message 2 removes the signs of all numbers and refreshes
     * the sign area.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    loadingDialog.dismiss();
                    intent = new Intent(ActivityCallDetail.this, ActivityCallList.class);
                    intent.putExtra("choicePosition", choicePosition);
                    // Result code 11 carries choicePosition back to ActivityCallList; the page
                    // closes itself only when GuideProvider does not report a Xiaomi device.
                    setResult(11, intent);

                    //检测小米
                    boolean isXiaoMi = GuideProvider.getIsXiaoMi(ActivityCallDetail.this);
                    if (!isXiaoMi) {
                        finish();
                    }

                    break;
                case 2:

                    for (String strnum : strangerNum) {
                        ssprovider.deleteSignBean(strnum);
                    }
                    //更新UI
                    setOrHindeSign();
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Ignores msg.what and saves msg.obj as the sign of the first number only, while message 2
     * above removes signs from every number. It then closes the free-entry dialog if one was
     * opened and refreshes the sign area.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String sign_content = msg.obj.toString();
            StrangerSignBean ssbean = new StrangerSignBean();
            ssbean.setNumber(strangerNum[0]);
            ssbean.setSigncontent(sign_content);
            ssprovider.AddSign(ssbean);
            if (inputdialog != null) {
                inputdialog.dismiss();
            }
            setOrHindeSign();
        }

    };


    /**
     * Contact variant. isinblack reflects only the first number: when it is false, every number is
     * added at once with type 2; when it is true, a confirmation removes every number and restores
     * its intercepted SMS.
     */
    private void addOrRemoveblacklist(final String[] phonenumber) {
        if (null != phonenumber) {
            if (!isinblack) {

                for (int i = 0; i < phonenumber.length; i++) {

                    NumberListInfo info = new NumberListInfo();
                    info.number = phonenumber[i];
                    info.type = 2;
                    mprovider.addInterceptNumberList(info);
                }
                Toast.makeText(this, "成功添加黑名单", Toast.LENGTH_SHORT).show();
            } else {

                dialogFactory.getTwoButtonDialog(ActivityCallDetail.this, getString(R.string.delete_black_number),
                        "确定要把该号码移出黑名单，并将被拦截的短信恢复到短信收件箱中?", getString(R.string.yes), getString(R.string.no),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                for (String string : phonenumber) {

                                    NumberListInfo temp = new NumberListInfo();
                                    temp.number = string;
                                    temp.type = 2;
                                    deleteandRecoverBlackList(temp);
                                }

                                dialogFactory.dismissDialog();
                                Toast.makeText(ActivityCallDetail.this, "成功从黑名单中移出该电话号码", Toast.LENGTH_SHORT).show();
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogFactory.dismissDialog();
                            }
                        });
            }
        }

    }

    /**
     * Stranger variant: adding happens at once, removing needs confirmation. A null number does
     * nothing.
     */
    private void addOrRemoveblacklist(final String phonenumber) {
        if (null != phonenumber) {
            if (isinblack) {

                dialogFactory.getTwoButtonDialog(ActivityCallDetail.this, getString(R.string.delete_black_number),
                        "确定要把该号码移出黑名单，并将被拦截的短信恢复到短信收件箱中?", getString(R.string.yes), getString(R.string.no),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                NumberListInfo temp = new NumberListInfo();
                                temp.number = phonenumber;
                                temp.type = 2;
                                deleteandRecoverBlackList(temp);
                                dialogFactory.dismissDialog();
                                Toast.makeText(ActivityCallDetail.this, "成功从黑名单中移出该电话号码", Toast.LENGTH_SHORT).show();
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogFactory.dismissDialog();
                            }
                        });
            } else {
                NumberListInfo info = new NumberListInfo();
                info.number = phonenumber;
                info.type = 2;
                mprovider.addInterceptNumberList(info);
                Toast.makeText(this, "成功添加黑名单", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The list entry is removed first. Then each intercepted SMS for the number is written back
     * with its original thread id and date and deleted from the intercept store, so each message
     * is restored once.
     */
    protected void deleteandRecoverBlackList(NumberListInfo numinfo) {
        String number = numinfo.number;
        mprovider.deleteNumberListByNumber(numinfo.number);

        ArrayList<InterceptSms> arrsms = mprovider.queryInterceptSmsWithNumber(number);

        for (InterceptSms interceptSms : arrsms) {

            SmsUtil.recoverMsg(this, interceptSms.body, interceptSms.number, interceptSms.thread_id, interceptSms.date);
            mprovider.deleteInterceptSmsById(interceptSms._id);
        }

    }

    /**
     * The contact is only deleted after the confirm button.
     */
    protected void deleteContact() {
        dialogFactory4.getTwoButtonDialog(this, getString(R.string.delete_tips), getString(R.string.sure_delete),
                getString(R.string.yes), getString(R.string.no), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogFactory4.dismissDialog();
                        toDeleteContact();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFactory4.dismissDialog();
                    }
                });

    }

    /**
     * The contact removal, the FuHao row deletion for every raw number and the cache refresh run
     * off the UI thread. Message 1 then dismisses the loading dialog and sets the result on the UI
     * thread.
     */
    protected void toDeleteContact() {
        loadingDialog.showFreeLoading(getWindowManager(), "删除联系人中，请稍候...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                ContactProvider.removeContact(ActivityCallDetail.this, contactId + "");
                FuHaoDBContentResolver contentResolver = new FuHaoDBContentResolver(ActivityCallDetail.this);
                for (int i = 0; i < strangerNum.length; i++) {
                    contentResolver.deleteFuHao(strangerNum[i]);
                }
                ContactRefresh();
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Refreshes the shared contact cache, then re-reads the contacts table into it.
     */
    public void ContactRefresh() {
        ContactInfoProvider CIP = new ContactInfoProvider();
        ContactInfoProvider.refreshContact();
        CIP.queryAllInContactsTable(this);
    }

    /**
     * Positions follow the option arrays built in shwoDeleteContactAndCallRecordDialog. Stranger:
     * 0 clears the records, 1 toggles the sign, 2 toggles the blacklist. Contact: 0 deletes the
     * contact, 1 clears the records, 2 toggles the blacklist for all numbers. A whitelisted number
     * only gets a toast for option 2.
     */
    class MenuItemClick implements AdapterView.OnItemClickListener {

        private int type;

        public MenuItemClick(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cpw.dismiss();
            if (type == 0) {
                // 陌生号码
                switch (position) {
                    case 0:
                        deleteCallLog(allNumCallList, -1);
                        break;
                    case 1:
                        addOrRemoveSign(strangerNum[0]);
                        break;
                    case 2:
                        if (isinwhite) {
                            ToastUtil.showToastAtBottom(ActivityCallDetail.this, "先把白名单 的人取消，然后再去添加到黑名单");
                        } else {
                            addOrRemoveblacklist(strangerNum[0]);
                        }
                        break;
                }
            } else if (type == 1) {
                // 联系人
                switch (position) {
                    case 0:
                        deleteContact();
                        break;
                    case 1:
                        deleteCallLog(allNumCallList, -1);
                        break;
                    case 2:
                        if (isinwhite) {
                            ToastUtil.showToastAtBottom(ActivityCallDetail.this, "先把白名单 的人取消，然后再去添加到黑名单");
                        } else {
                            addOrRemoveblacklist(strangerNum);
                        }
                        break;
                }
            }
        }
    }

    PopupWindowFactory popupWindowFactory3 = new PopupWindowFactory();

    /**
     * Only the first down event of the menu key opens the bottom popup with the single "clear
     * records" item and is consumed. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canDelete;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout testPoputWindonLinearLayout = (LinearLayout) inflater.inflate(R.layout.test_poput_window, null);
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            popupWindowFactory3.getBottomMenuPopupWindow(ActivityCallDetail.this, testPoputWindonLinearLayout,
                    new int[]{R.drawable.h_menu_delete}, new String[]{getString(R.string.clear_callrecord)},
                    new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            deleteCallLog(allNumCallList, -1);
                            popupWindowFactory3.dismissPopupWindow();

                        }
                    }, true);

            canDelete = true;
        } else {
            canDelete = super.onKeyDown(keyCode, event);
        }

        return canDelete;
    }

    /**
     * position -1 deletes every loaded record; any other value deletes only that row. For example,
     * three records with -1 give "_id in ( ?, ?, ? )" with all three call ids. Nothing is deleted
     * until the confirm button, and an empty or null list returns without a dialog.
     */
    private void deleteCallLog(final ArrayList<DialRecordData> dialRecordDatas, final int position) {
        if (dialRecordDatas == null || dialRecordDatas.size() == 0) {
            return;
        }
        int size = dialRecordDatas.size();
        final StringBuffer where = new StringBuffer("_id in (");
        final String[] selection = new String[(position == -1 ? size : 1)];
        for (int i = 0; i < (position == -1 ? size : 1); i++) {
            where.append(" ?,");
            selection[i] = dialRecordDatas.get(position == -1 ? i : position).getCallId();
        }
        where.deleteCharAt(where.length() - 1).append(" )");

        dialogFactory3.getTwoButtonDialog(this, (position == -1 ? getString(R.string.clear_callrecord) : "删除通话记录"),
                (position == -1 ? getString(R.string.sure_clear_this_record) : "确定删除该条该条记录？"), getString(R.string.yes),
                getString(R.string.no), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, where.toString(), selection);
                        Toast.makeText(ActivityCallDetail.this,
                                (position == -1 ? getString(R.string.clear_callrecord_sucess) : "删除成功！"), 0).show();
                        dialogFactory3.dismissDialog();
                        // After a single deletion the row is removed locally. If rows remain, the
                        // list is refreshed. Otherwise a stranger page goes back, and a contact
                        // page switches to its detail view with the tab bar hidden.
                        if (position != -1) {
                            allNumCallList.remove(position);
                        }
                        if (position != -1 && allNumCallList.size() >= 1)
                            adapter.notifyDataSetChanged();
                        else {
                            if (contactId < 1) {
                                gotoCallListActivity();
                            } else {

                                listView.setVisibility(View.GONE);
                                getContactDetailLayout();
                                contactMsgLayout.setVisibility(View.VISIBLE);
                                contactInfoViews.getView().setVisibility(View.VISIBLE);
                                detailAndCallRecordLayout.setVisibility(View.GONE);
                                contactLayout.setVisibility(View.GONE);
                                defaultLayout.setVisibility(View.GONE);
                            }

                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFactory3.dismissDialog();
                    }
                });

    }

    /**
     * Going back returns to the previous screen, which is expected to be the call list.
     */
    protected void gotoCallListActivity() {
        onBackPressed();
    }

    /**
     * A positive contactId in the result replaces the current one, and contactInfo and callName
     * are re-read before dispatch. onResume runs after this and reloads the page data again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (data.getIntExtra("contactId", 0) > 0) {
                contactId = data.getIntExtra("contactId", 0);
            }
        }
        contactInfo = ContactInfo.queryInfo(this, contactId + "");
        if (contactInfo != null) {
            callName = contactInfo.DisPlayName;
        }
        switch (requestCode) {
            case CONTACT_EDITOR:
                contactEditorRefresh(resultCode, data);
                break;
            // Each handler checks the result code again.
            case ContactInfoView.REQUEST_RING:
                setResultRing(resultCode, data);
                break;
            case ContactInfoView.REQUEST_DEFAULT_NUMBER:
                setResultDefaultsCallNumber(resultCode, data);
                break;
            case ContactInfoView.REQUEST_GROUP:
                setGroupSelect(resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 997 is the result code for a group selection; its id and title are passed to the detail
     * view.
     */
    private void setGroupSelect(int resultCode, Intent data) {
        if (resultCode == 997 && data != null) {
            String id = data.getStringExtra("id");
            String title = data.getStringExtra("title");
            contactInfoViews.setGroupSelect(id, title);
        }
    }

    /**
     * The old detail view is removed before the new one is added, so only one ContactInfoView
     * stays in contactMsgLayout.
     */
    private void contactEditorRefresh(int resultCode, Intent data) {
        if (resultCode == CONTACT_EDITOR) {

            contactId = data.getIntExtra("contactId", 0);
            long cid = contactId;
            contactMsgLayout.removeAllViews();
            contactInfoViews = new ContactInfoView(this, cid, ActivityDefaultsCallNumberSet.class, strangerNum[0],bt_zhuhao_takeOff);
            contactInfoView = contactInfoViews.getView();
            contactMsgLayout.addView(contactInfoView);
            contactMsgLayout.setVisibility(View.VISIBLE);
            contactInfoViews.getView().setVisibility(View.VISIBLE);

            contactNameTextView.setText(callName);
            ContactProvider.getContactPhoto(this, contactId);
            setContactCompanyAndPosition();
        }
    }

    /**
     * 999 is the result code for the default-number screen; its phone list and isSave flag update
     * the detail view's phone list.
     */
    private void setResultDefaultsCallNumber(int resultCode, Intent data) {
        if (resultCode == 999) {
            ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) data
                    .getSerializableExtra("phoneList");
            boolean isSave = data.getBooleanExtra("isSave", false);

            contactInfoViews.notifyDataSetChangedOfPhoneAdapter(list, isSave);

        }

    }

    /**
     * The number's prefix is removed for the editor, and its current sign text is sent as
     * "signTag" (an empty string when there is none).
     */
    public void gotoNewContact(String number) {
        Intent it = new Intent(this, ActivityContactEditor1.class);
        Bundle bund = new Bundle();
        bund.putString("phonenumber", ContactProvider.removeNumberPrefix(number));
        it.putExtras(bund);
        StrangerSignBean singBean = ssprovider.getSingBean(strangerNum[0]);
        String tag;
        if (singBean == null)
            tag = "";
        else
            tag = singBean.getSigncontent();
        it.putExtra("signTag", tag);
        it.putExtra("result_code", CONTACT_EDITOR);
        it.putExtra("groupId", groupId);
        startActivityForResult(it, CONTACT_EDITOR);
    }

    /**
     * 保存选择的铃声并刷新联系人详情
     */
    private void setResultRing(int resultCode, Intent data) {
        // Uses the ringtone picker's PICKED_URI extra and falls back to the intent's data URI. The
        // contact row with _id = contactId gets custom_ringtone set, and then the detail view is
        // rebuilt to show it.
        if (resultCode == RESULT_OK) {
            Uri mUri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
            if (mUri == null) {
                mUri = data.getData();
            }
            if (mUri != null) {
                ContentValues values = new ContentValues();
                values.put("custom_ringtone", mUri.toString());
                getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id=?",
                        new String[]{contactId + ""});
                long cid = contactId;
                contactMsgLayout.removeAllViews();
                contactInfoViews = new ContactInfoView(this, cid, ActivityDefaultsCallNumberSet.class, strangerNum[0],bt_zhuhao_takeOff);
                contactInfoView = contactInfoViews.getView();
                contactMsgLayout.addView(contactInfoView);
                contactMsgLayout.setVisibility(View.VISIBLE);
                contactInfoViews.getView().setVisibility(View.VISIBLE);
                setContactCompanyAndPosition();
            }
        }
    }

    /**
     * Empties the record list and drops the factory and view references held by this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        allNumCallList.clear();
        allContactNums = null;

        popupWindowFactory3 = new PopupWindowFactory();
        dialogFactory1 = null;
        dialogFactory2 = null;
        dialogFactory3 = null;
        dialogFactory4 = null;
        dialogFactory5 = null;
        windowFactory = null;
        contactInfoViews = null;
        contactInfoView = null;
        System.gc();

    }
}
