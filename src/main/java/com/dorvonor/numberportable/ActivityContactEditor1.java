/*
 * Creates a new contact or edits an existing one on a single screen. onCreate reads the launching
 * intent, binds the views, then loads a ContactBean by id or makes a new one, and hands its lists
 * to per-section layout helpers and text watchers, so typing and row edits write directly into
 * that one shared bean. Four number buttons choose a calling id that is stamped onto every phone
 * row. Picker activities for ringtone, group, photo and per-number setting report back through
 * onActivityResult into the same bean. save() checks the input, writes the bean through
 * ContactContentHandle, returns the contact id, finishes, and refreshes the cached contact list on
 * a background task.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.bean.contactbean.ContactBean;
import com.dorvonor.numberportable.bean.contactbean.EmailBean;
import com.dorvonor.numberportable.bean.contactbean.NicknameBean;
import com.dorvonor.numberportable.bean.contactbean.OrganizationBean;
import com.dorvonor.numberportable.bean.contactbean.PhoneBean;
import com.dorvonor.numberportable.bean.contactbean.RingBean;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.DBStrangerSignProvider;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.resolver.ContactContentHandle;
import com.dorvonor.numberportable.resolver.contact.ContactResolver;
import com.dorvonor.numberportable.util.ContactEditorSetLinearLayoutAddressViewUtils;
import com.dorvonor.numberportable.util.ContactEditorSetLinearLayoutEmailViewUtils;
import com.dorvonor.numberportable.util.ContactEditorSetLinearLayoutImViewUtils;
import com.dorvonor.numberportable.util.ContactEditorSetLinearLayoutPhoneViewUtils;
import com.dorvonor.numberportable.util.ContactEditorSetLinearLayoutWebsiteViewUtils;
import com.dorvonor.numberportable.util.EditTextCompanyTextWatcher;
import com.dorvonor.numberportable.util.EditTextNameTextWatcher;
import com.dorvonor.numberportable.util.EditTextNicknameTextWatcher;
import com.dorvonor.numberportable.util.EditTextPositionTextWatcher;
import com.dorvonor.numberportable.util.EditorContactUtil;
import com.dorvonor.numberportable.util.MediaUtil;
import com.dorvonor.numberportable.utils.ContactObserver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人编辑界面
 */
public class ActivityContactEditor1 extends Activity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, so each must
	 * stay distinct from RESULT_SELECTGROUP, RESULT_RINGTONE and RESULT_DEFAULTSCALLNUMBERSETTYPE.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int CAMERA_WITH_DATA1 = 3024;
	/**
	 * Edge length in pixels of the square crop requested by both the gallery and the camera crop
	 * intents, passed as outputX and outputY.
	 */
	private static final int ICON_SIZE = 96;
	/**
	 * One shared dialog helper; each list-dialog item handler closes the dialog through this same
	 * instance before acting.
	 */
	DialogFactory dialogFactory = new DialogFactory();
	ScrollView scrollViewContactEditor;
	ImageButton buttonBack;
	TextView textViewTop;
	/**
	 * Set in initValue to either the edit or the create string resource, then shown in
	 * textViewTop.
	 */
	String title = "";
	Button buttonSave;
	ImageView imageViewPhoto, imageViewPhotoEdit;
	EditText editTextName, editTextCompany, editTextPosition,
			editTextNickname;
	Button buttonShowNickname;
	LinearLayout linearLayoutBirthday;
	TextView textViewBirthday;
	Button buttonShowBirthday;
	LinearLayout linearLayoutPhones;
	LinearLayout linearLayoutAddress;
	LinearLayout linearLayoutEmails;
	LinearLayout linearLayoutIms;
	LinearLayout linearLayoutWebsites;
	LinearLayout linearLayoutCompanys;

	LinearLayout linearLayoutNickname;
	/**
	 * Each section helper renders one repeated section of cc into its LinearLayout and records
	 * removed rows in the matching del list of cc.
	 */
	ContactEditorSetLinearLayoutPhoneViewUtils setLinearLayoutPhone;
	LinearLayout linearLayoutGroup;
	TextView textViewGroup;
	LinearLayout linearLayoutRing;
	TextView textViewRing;
	TextView textViewAddMore;
	ContactEditorSetLinearLayoutAddressViewUtils setLinearLayoutAddress;
	ContactEditorSetLinearLayoutEmailViewUtils setLinearLayoutEmail;
	ContactEditorSetLinearLayoutImViewUtils setLinearLayoutIm;
	ContactEditorSetLinearLayoutWebsiteViewUtils setLinearLayoutWebsite;
	/**
	 * getGroupSelect and getDefaultsCallNumberSetTypeResult also compare these values against
	 * resultCode, so the screens they launch must answer with the same number as the request code.
	 */
	public static final int RESULT_SELECTGROUP = 666;
	public final static int RESULT_RINGTONE = 777;
	public final static int RESULT_DEFAULTSCALLNUMBERSETTYPE = 888;
	public View existFaocusView;
	boolean isScrollViewStop = true;
	boolean isSave = false;
	/**
	 * The contact being edited. It is loaded through ContactResolver when contactId > 0 and
	 * created new otherwise. Section helpers and text watchers keep references to its lists and
	 * sub-beans, so swapping those objects out would disconnect them. It is released in onDestroy.
	 */
	ContactBean cc;
	ContactResolver ccr;
	/**
	 * Optional prefill from the intent; when non-empty it is appended to the contact as an extra
	 * phone row or email row.
	 */
	String phonenumber;
	String email;
	Button group0, group1, group2, group3;
	String groupName;
	/**
	 * Selected calling id as the string "0" to "3". It becomes "-1" when the selected button is
	 * tapped again, and "-2" when a new contact starts without one. saveGroupInfo leaves phone
	 * rows untouched for both negative values.
	 */
	String groupId;
	/**
	 * When non-empty, save() stores this value as the contact's nickname.
	 */
	String signTag;
	/**
	 * Read with a default of 0, so a missing extra selects create mode in initValue.
	 */
	Long contactId;

	int result_code;

	/**
	 * Target file for the camera capture. startPhotoZoom later crops this same file, so it must
	 * survive between the two activity results.
	 */
	File mCurrentPhotoFile;
	DialogGuide loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_contact_editor1);
		init();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * initIntent must run first so initValue sees the extras. initUi must run before initValue
	 * because initValue writes into the bound views and group buttons.
	 */
	private void init() {
		initIntent();
		initUi();
		initValue();
	}

	private void initIntent() {
		// Extras absent from the intent come back as 0 here, or as null for the string extras
		// below.
		contactId = getIntent().getLongExtra("contactId", 0);
		result_code = getIntent().getIntExtra("result_code", 0);
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
		phonenumber = getIntent().getStringExtra("phonenumber");
		email = getIntent().getStringExtra("email");
		signTag = getIntent().getStringExtra("signTag");
	}

	/**
	 * Builds cc in either edit or create mode, then attaches watchers and section helpers and
	 * fills the views. For example, editing contact 12 with phonenumber set loads contact "12",
	 * appends a phone row for that number, then appends one more empty phone row before the phone
	 * helper draws them.
	 */
	private void initValue() {
		// A positive id means an existing contact; 0 or a negative id falls through to creating a
		// new one.
		if (contactId > 0) {// 编辑联系人
			title = getResources().getString(R.string.editor_contact);
			ccr = new ContactResolver(this);
			cc = ccr.getContactByContactId(contactId + "");

			// 添加疑陌来的号码
			if (!TextUtils.isEmpty(phonenumber)) {
				// Appends a default row and writes the incoming number into it; the row is always
				// the last element, hence size() - 1.
				cc.phoneList.add(getDefaultPhone());
				cc.phoneList.get(cc.phoneList.size() - 1).number = phonenumber;

				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(
						this);
				List<FuHaoBean> listFuHaoBean = fuHaoDBContentResolver
						.queryFuHaoByContactNumber(phonenumber);
				// Only the first matching FuHaoBean is used, and only when it has a non-empty
				// calling id. Its calling id, name and number are copied onto the new row, and
				// callSimIdBackup is set to the same calling id.
				if (listFuHaoBean != null && listFuHaoBean.size() > 0) {
					if (!TextUtils.isEmpty(listFuHaoBean.get(0).getCallingId())) {
						cc.phoneList.get(cc.phoneList.size() - 1).callSimId = listFuHaoBean
								.get(0).getCallingId();
						cc.phoneList.get(cc.phoneList.size() - 1).callSimName = listFuHaoBean
								.get(0).getFuHaoName();
						cc.phoneList.get(cc.phoneList.size() - 1).callSimNumber = listFuHaoBean
								.get(0).getFuHaoNumber();

						cc.phoneList.get(cc.phoneList.size() - 1).callSimIdBackup = listFuHaoBean
								.get(0).getCallingId();
					}
				}
			}
			
			// 电话
			initGroupButtonStateEdit();
				// Appends an empty default row after the loaded ones. The phone helper also
				// receives the contact's first name.
				cc.phoneList.add(getDefaultPhone());
				setLinearLayoutPhone = new ContactEditorSetLinearLayoutPhoneViewUtils(
						this, linearLayoutPhones, cc.phoneList,
						cc.delPhoneList, cc.delPhoneNumberList,cc.name.firstName);
				setLinearLayoutPhone.setLinearLayoutView();

			// 邮箱
			if (!TextUtils.isEmpty(email)) {
				cc.emailList.add(getDefaultEmail());
				cc.emailList.get(cc.emailList.size() - 1).email = email;
			}
			// 添加一个空的邮箱信息，便于填写新邮箱
			cc.emailList.add(getDefaultEmail());
			setLinearLayoutEmail = new ContactEditorSetLinearLayoutEmailViewUtils(
					this, linearLayoutEmails, cc.emailList, cc.delEmailList);
			setLinearLayoutEmail.setLinearLayoutView();

			// 单位
			if (cc.organizationList.size() == 0) {
				cc.organizationList.add(getDefaultOrganization());
			}

		} else {// 新建联系人
			// Create mode: a new bean, prefilled only from the intent extras.
			title = getResources().getString(R.string.create_contact);
			cc = new ContactBean();

			// 添加疑陌来的号码
			if (!TextUtils.isEmpty(phonenumber)) {
				cc.phoneList.add(getDefaultPhone());
				// Fills index 0 with the incoming number and, as in edit mode, with the first
				// FuHaoBean's calling id, name and number when present.
				cc.phoneList.get(0).number = phonenumber;

				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(
						this);
				List<FuHaoBean> listFuHaoBean = fuHaoDBContentResolver
						.queryFuHaoByContactNumber(phonenumber);
				if (listFuHaoBean != null && listFuHaoBean.size() > 0) {
					if (!TextUtils.isEmpty(listFuHaoBean.get(0).getCallingId())) {
						cc.phoneList.get(0).callSimId = listFuHaoBean.get(0)
								.getCallingId();
						cc.phoneList.get(0).callSimName = listFuHaoBean.get(0)
								.getFuHaoName();
						cc.phoneList.get(0).callSimNumber = listFuHaoBean
								.get(0).getFuHaoNumber();

						cc.phoneList.get(0).callSimIdBackup = listFuHaoBean
								.get(0).getCallingId();
					}
				}
			}

			// 电话
			setLinearLayoutPhone = new ContactEditorSetLinearLayoutPhoneViewUtils(
					this, linearLayoutPhones, cc.phoneList, cc.delPhoneList,
					cc.delPhoneNumberList, "");
			setLinearLayoutPhone.setLinearLayoutView();
			setLinearLayoutPhone.addLinearLayoutViewOfPhone();

			// 邮箱
			if (!TextUtils.isEmpty(email)) {
				cc.emailList.add(getDefaultEmail());
				cc.emailList.get(0).email = email;
			}

			// Unlike edit mode, no empty email row is appended to the list; the helper's
			// addLinearLayoutView adds the input row instead.
			setLinearLayoutEmail = new ContactEditorSetLinearLayoutEmailViewUtils(
					this, linearLayoutEmails, cc.emailList, cc.delEmailList);
			setLinearLayoutEmail.setLinearLayoutView();
			setLinearLayoutEmail.addLinearLayoutView();

			// 组
			if (TextUtils.isEmpty(groupId)) {
				groupId = "-2";
			}
			// Unlike the edit variant, this also calls saveGroupInfo, so a groupId passed in the
			// intent is stamped onto the prefilled phone rows.
			initGroupButtonStateNew();

			// 铃声
			RingBean rb = new RingBean();
			rb.uriStr = "";
			rb.ringName = getResources().getString(R.string.defaults);
			cc.ring = rb;

			// 单位
			if (cc.organizationList.size() == 0) {
				cc.organizationList.add(getDefaultOrganization());
			}

		}
		// 昵称
		editTextNickname.addTextChangedListener(new EditTextNicknameTextWatcher(
				cc.nickname));
		editTextName.addTextChangedListener(new EditTextNameTextWatcher(cc.name));
		editTextCompany
				.addTextChangedListener(new EditTextCompanyTextWatcher(
						cc.organizationList));
		editTextPosition
				.addTextChangedListener(new EditTextPositionTextWatcher(
						cc.organizationList));
		// The address, IM and website sections are drawn and shown only when cc already holds
		// entries. Otherwise they stay hidden until showAddMore adds a row.
		setLinearLayoutAddress = new ContactEditorSetLinearLayoutAddressViewUtils(
				this, linearLayoutAddress, cc.postalList, cc.delPostalList);
		if (cc.postalList.size() > 0) {
			setLinearLayoutAddress.setLinearLayoutView();
			linearLayoutAddress.setVisibility(View.VISIBLE);
		} else {
			linearLayoutAddress.setVisibility(View.GONE);
		}
		// The first organization is edited through editTextCompany and editTextPosition. The extra
		// list area is shown only when there is more than one organization.
		if (cc.organizationList.size() > 1) {
			linearLayoutCompanys.setVisibility(View.VISIBLE);
		} else {
			linearLayoutCompanys.setVisibility(View.GONE);
		}
		setLinearLayoutIm = new ContactEditorSetLinearLayoutImViewUtils(this,
				linearLayoutIms, cc.imList, cc.delImList);
		if (cc.imList.size() > 0) {
			setLinearLayoutIm.setLinearLayoutView();
			linearLayoutIms.setVisibility(View.VISIBLE);
		} else {
			linearLayoutIms.setVisibility(View.GONE);
		}
		setLinearLayoutWebsite = new ContactEditorSetLinearLayoutWebsiteViewUtils(
				this, linearLayoutWebsites, cc.websiteList, cc.delWebsiteList);
		if (cc.websiteList.size() > 0) {
			setLinearLayoutWebsite.setLinearLayoutView();
			linearLayoutWebsites.setVisibility(View.VISIBLE);
		} else {
			linearLayoutWebsites.setVisibility(View.GONE);
		}

		textViewTop.setText(title);// 标题：1、修改联系人 2、新增联系人
		Bitmap b = cc.photo.photo;
		imageViewPhoto.setImageBitmap(b);
		// The name field is left with its layout text when the stored first name is empty.
		if (!TextUtils.isEmpty(cc.name.firstName)) {
			editTextName.setText(cc.name.firstName);
		}

		if (cc.organizationList.size() > 0) {
			editTextCompany.setText(cc.organizationList.get(0).company);
			editTextPosition.setText(cc.organizationList.get(0).title);
		}

		// The birthday row is shown only for a birthday with a stored id. A date picked in
		// showBirthday during this session sets no id.
		if (cc.birthday != null && !TextUtils.isEmpty(cc.birthday.id)) {
			linearLayoutBirthday.setVisibility(View.VISIBLE);
			textViewBirthday.setText(cc.birthday.birthday);
		} else {
			linearLayoutBirthday.setVisibility(View.GONE);
		}

		// groupMap is keyed by "id" and "title"; getGroupSelect fills both keys.
		textViewGroup.setText(cc.groupMap.get("title"));
		if (cc.ring != null) {
			textViewRing.setText(cc.ring.ringName);// 显示默认的铃声名称
		}
	}

	/**
	 * Binds every view used here. The listed controls route to this activity's onClick, while the
	 * four number buttons use mGroupButtonClickListener.
	 */
	private void initUi() {
		scrollViewContactEditor = (ScrollView) findViewById(R.id.scrollViewContactEditor);
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		textViewTop = (TextView) findViewById(R.id.textViewTop);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
		imageViewPhotoEdit = (ImageView) findViewById(R.id.imageViewPhotoEdit);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextCompany = (EditText) findViewById(R.id.editTextCompany);
		editTextPosition = (EditText) findViewById(R.id.editTextPosition);
		linearLayoutNickname = (LinearLayout) findViewById(R.id.linearLayoutNickname);

		editTextNickname = (EditText) findViewById(R.id.editTextNickname);
		buttonShowNickname = (Button) findViewById(R.id.buttonShowNickname);
		linearLayoutBirthday = (LinearLayout) findViewById(R.id.linearLayoutBirthday);
		textViewBirthday = (TextView) findViewById(R.id.textViewBirthday);
		buttonShowBirthday = (Button) findViewById(R.id.buttonShowBirthday);
		linearLayoutGroup = (LinearLayout) findViewById(R.id.linearLayoutGroup);
		textViewGroup = (TextView) findViewById(R.id.textViewGroup);
		linearLayoutRing = (LinearLayout) findViewById(R.id.linearLayoutRing);
		textViewRing = (TextView) findViewById(R.id.textViewRing);
		textViewAddMore = (TextView) findViewById(R.id.textViewAddMore);
		linearLayoutPhones = (LinearLayout) findViewById(R.id.linearLayoutPhones);
		linearLayoutAddress = (LinearLayout) findViewById(R.id.linearLayoutAddress);
		linearLayoutEmails = (LinearLayout) findViewById(R.id.linearLayoutEmails);
		linearLayoutIms = (LinearLayout) findViewById(R.id.linearLayoutIms);
		linearLayoutWebsites = (LinearLayout) findViewById(R.id.linearLayoutWebsites);
		linearLayoutCompanys = (LinearLayout) findViewById(R.id.linearLayoutCompanys);

		buttonBack.setOnClickListener(this);
		buttonSave.setOnClickListener(this);

		buttonShowNickname.setOnClickListener(this);
		linearLayoutBirthday.setOnClickListener(this);
		buttonShowBirthday.setOnClickListener(this);
		linearLayoutGroup.setOnClickListener(this);
		linearLayoutRing.setOnClickListener(this);

		textViewAddMore.setOnClickListener(this);

		group1 = (Button) findViewById(R.id.group1);
		group2 = (Button) findViewById(R.id.group2);
		group3 = (Button) findViewById(R.id.group3);
		group0 = (Button) findViewById(R.id.group0);
		group1.setOnClickListener(mGroupButtonClickListener);
		group2.setOnClickListener(mGroupButtonClickListener);
		group3.setOnClickListener(mGroupButtonClickListener);
		group0.setOnClickListener(mGroupButtonClickListener);

	}

	/**
	 * 将所有GroupButton状态取消，(不选择任何一个组)
	 */
	private void cancelSelect() {
		groupId = "-1";
		group0.setBackgroundResource(R.drawable.group_button_unselected);
		group1.setBackgroundResource(R.drawable.group_button_unselected);
		group2.setBackgroundResource(R.drawable.group_button_unselected);
		group3.setBackgroundResource(R.drawable.group_button_unselected);
		int length = cc.phoneList.size();
		for (int i = 0; i < length; i++) {
			cc.phoneList.get(i).callSimId = "-1";
			cc.phoneList.get(i).callSimName = "未设置";
			cc.phoneList.get(i).callSimNumber = "";

		}
	}

	/**
	 * For any id other than "-2" or "-1", queries the number list and finds the entry whose
	 * CallingID equals group. That entry's id, label and Number are copied onto every phone row.
	 * The entry at index 0 gets the fixed main label; later entries get the other label followed
	 * by their CallingID. For example, with entries [CallingID "0", CallingID "2"] and group "2",
	 * the match is at i = 1, so each row gets id "2", label plus "2", and that entry's Number.
	 * When nothing matches, the rows are left unchanged.
	 */
	private void saveGroupInfo(String group) {
		if(group.equals("-2")){
			
		}else if(group.equals("-1")){
			
		}else{
		 
		String callingId;
		String callSim;
		String callSimNumber;
		ArrayList<ViceNumberInfo> listViceNumberInfo = NumberNameProvider
				.query(this);
		int size = listViceNumberInfo.size();
		for (int i = 0; i < size; i++) {
			callingId = listViceNumberInfo.get(i).CallingID;

			if (i == 0) {
				callSimNumber = listViceNumberInfo.get(i).Number;
				callSim = "主号";
			} else {
				callSim = "副号" + listViceNumberInfo.get(i).CallingID;
				callSimNumber = listViceNumberInfo.get(i).Number;
			}
			if(TextUtils.equals(callingId, group)){
				int length = cc.phoneList.size();
				for(int j=0;j<length;j++){
				cc.phoneList.get(j).callSimId = callingId;
				cc.phoneList.get(j).callSimName=callSim;
			    cc.phoneList.get(j).callSimNumber=callSimNumber;
				}
			}
		}
	 }	
   }

    /**
     * 
     *  新建状态下初始化主副号GroupButton组
     */
	private void initGroupButtonStateNew() {
		String callingId;
		ArrayList<ViceNumberInfo> listViceNumberInfo = NumberNameProvider
				.query(this);
		int size = listViceNumberInfo.size();
		for (int i = 0; i < size; i++) {
			callingId = listViceNumberInfo.get(i).CallingID;

			if (TextUtils.equals(callingId, "0")) {
				group0.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(callingId, "1")) {
				group1.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(callingId, "2")) {
				group2.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(callingId, "3")) {
				group3.setVisibility(View.VISIBLE);
			}
		}

		if (TextUtils.equals(groupId, "0")) {
			group0.setBackgroundResource(R.drawable.group_button_selected);
		} else if (TextUtils.equals(groupId, "1")) {
			group1.setBackgroundResource(R.drawable.group_button_selected);
		} else if (TextUtils.equals(groupId, "2")) {
			group2.setBackgroundResource(R.drawable.group_button_selected);
		} else if (TextUtils.equals(groupId, "3")) {
			group3.setBackgroundResource(R.drawable.group_button_selected);
		}
		
		saveGroupInfo(groupId);
	}

	/**
	 * 
	 * 编辑状态下初始化主副号GroupButton组
	 */
	private void initGroupButtonStateEdit() {
		String defaultId = groupId;
		String callingId;
		ArrayList<ViceNumberInfo> listViceNumberInfo = NumberNameProvider
				.query(this);
		int size = listViceNumberInfo.size();
		for (int i = 0; i < size; i++) {
			callingId = listViceNumberInfo.get(i).CallingID;

			if (TextUtils.equals(callingId, "0")) {
				group0.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(callingId, "1")) {
				group1.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(callingId, "2")) {
				group2.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(callingId, "3")) {
				group3.setVisibility(View.VISIBLE);
			}
		}

		if (TextUtils.equals(defaultId, "0")) {
			group0.setBackgroundResource(R.drawable.group_button_selected);
		} else if (TextUtils.equals(defaultId, "1")) {
			group1.setBackgroundResource(R.drawable.group_button_selected);
		} else if (TextUtils.equals(defaultId, "2")) {
			group2.setBackgroundResource(R.drawable.group_button_selected);
		} else if (TextUtils.equals(defaultId, "3")) {
			group3.setBackgroundResource(R.drawable.group_button_selected);
		}
	}

	/**
	 * 
	 * 主副号的Button响应
	 */
	private View.OnClickListener mGroupButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.group1:
				if ("1".equals(groupId)) {
					cancelSelect();
					return;
				}
				groupId = "1";
				group0.setBackgroundResource(R.drawable.group_button_unselected);
				group1.setBackgroundResource(R.drawable.group_button_selected);
				group2.setBackgroundResource(R.drawable.group_button_unselected);
				group3.setBackgroundResource(R.drawable.group_button_unselected);
				break;
			case R.id.group2:
				if ("2".equals(groupId)) {
					cancelSelect();
					return;
				}
				groupId = "2";
				group0.setBackgroundResource(R.drawable.group_button_unselected);
				group1.setBackgroundResource(R.drawable.group_button_unselected);
				group2.setBackgroundResource(R.drawable.group_button_selected);
				group3.setBackgroundResource(R.drawable.group_button_unselected);
				break;
			case R.id.group3:
				if ("3".equals(groupId)) {
					cancelSelect();
					return;
				}
				groupId = "3";
				group0.setBackgroundResource(R.drawable.group_button_unselected);
				group1.setBackgroundResource(R.drawable.group_button_unselected);
				group2.setBackgroundResource(R.drawable.group_button_unselected);
				group3.setBackgroundResource(R.drawable.group_button_selected);
				break;
			case R.id.group0:
				if ("0".equals(groupId)) {
					cancelSelect();
					return;
				}
				groupId = "0";
				group0.setBackgroundResource(R.drawable.group_button_selected);
				group1.setBackgroundResource(R.drawable.group_button_unselected);
				group2.setBackgroundResource(R.drawable.group_button_unselected);
				group3.setBackgroundResource(R.drawable.group_button_unselected);
				break;

			default:
				break;
			}
			// Also runs for an unmatched view id, where it reapplies the current groupId
			// unchanged.
			saveGroupInfo(groupId);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.buttonBack:// 返回按钮
			// Both the default back behaviour and an explicit finish run here.
			onBackPressed();
			finish();
			break;
		case R.id.linearLayoutGroup:// 群组
			showGroup();
			break;
		case R.id.linearLayoutRing:// 铃声
			showRingtoneDialog();// 选择铃声
			break;
		case R.id.textViewAddMore:// 添加更多
			showAddMore();
			break;
		// Hides and blanks the birthday. A stored birthday id is kept in delBirthday so the saved
		// row can be removed, and the fields are then cleared on the same object.
		case R.id.buttonShowBirthday:
			linearLayoutBirthday.setVisibility(View.GONE);
			textViewBirthday.setText(null);
			if (cc.birthday != null && !TextUtils.isEmpty(cc.birthday.id)) {
				cc.delBirthday = cc.birthday.id;
			}
			cc.birthday.id = null;
			cc.birthday.birthday = null;
			break;
		case R.id.imageViewPhoto:// 显示联系人照片
			createPickPhotoDialog();
			break;

		case R.id.buttonShowNickname:// 取消联系人昵称
			linearLayoutNickname.setVisibility(View.GONE);
			editTextNickname.setText(null);
			// Same pattern as the birthday: a stored nickname id is moved to delNickname before
			// the fields are blanked.
			if (cc.nickname != null && !TextUtils.isEmpty(cc.nickname.id)) {
				cc.delNickname = cc.nickname.id;
			}
			cc.nickname.id = null;
			cc.nickname.nickname = null;
			break;

		case R.id.buttonSave:// 保存
				save();
			break;

		default:
			break;
		}
	}

	/**
	 * 选择铃声,有系统铃声、内存卡铃声
	 */
	private void showRingtoneDialog() {
		String title = getResources().getString(R.string.ring);
		// 本地手机、系统铃声
		String[] datas = getResources().getStringArray(
				R.array.contact_choose_ringtone);
		dialogFactory.getListViewDialog(this, title, datas,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						dialogFactory.dismissDialog();
						Intent intent;
						switch (arg2) {
						case 0:// 系统铃声
							intent = MediaUtil.doChooseRingtone();
							startActivityForResult(intent, RESULT_RINGTONE);
							break;
						case 1:// 本地铃声（存储卡）
							intent = MediaUtil
									.openIntentByType("audio/*", null);
							startActivityForResult(intent, RESULT_RINGTONE);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Dialog positions map to entries of contact_add_more1 in order. For IM, address and website,
	 * a new row is added only when no existing row of that kind is blank, so at most one empty row
	 * exists per section.
	 */
	private void showAddMore() {
		String title = getResources().getString(R.string.add_more);
		String[] datas = getResources()
				.getStringArray(R.array.contact_add_more1);
		dialogFactory.getListViewDialog(this, title, datas,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						dialogFactory.dismissDialog();
						switch (arg2) {
						case 0:// 添加电话
							setLinearLayoutPhone.addLinearLayoutViewOfPhone();
							break;
						case 1:// 添加网络电话
							setLinearLayoutPhone
									.addLinearLayoutViewOfNetPhone();
							break;
						case 2:// 添加邮箱
							setLinearLayoutEmail.addLinearLayoutView();
							break;
						case 3:// 添加IM
							boolean b3 = true;
							for (int i = 0, size = cc.imList.size(); i < size; i++) {
								if (TextUtils.isEmpty(cc.imList.get(i).im)) {
									b3 = false;
									break;
								}
							}

							if (b3) {
								setLinearLayoutIm.addLinearLayoutView();
								linearLayoutIms.setVisibility(View.VISIBLE);
							}

							break;
						case 4:// 添加地址
							boolean b4 = true;
							for (int i = 0, size = cc.postalList.size(); i < size; i++) {
								// An address counts as blank only when all seven fields are empty.
								// One filled field, for example only city, lets a further address
								// be added.
								if (TextUtils.isEmpty(cc.postalList.get(i).street)
										&& TextUtils
												.isEmpty(cc.postalList.get(i).pobox)
										&& TextUtils
												.isEmpty(cc.postalList.get(i).neighborhood)
										&& TextUtils
												.isEmpty(cc.postalList.get(i).city)
										&& TextUtils
												.isEmpty(cc.postalList.get(i).state)
										&& TextUtils
												.isEmpty(cc.postalList.get(i).zipCode)
										&& TextUtils
												.isEmpty(cc.postalList.get(i).country)) {
									b4 = false;
									break;
								}
							}

							if (b4) {
								setLinearLayoutAddress.addLinearLayoutView();
								linearLayoutAddress.setVisibility(View.VISIBLE);
							}
							break;
						case 5:// 添加别名
							showNickname();
							break;
						case 6:// 添加网站
							boolean b6 = true;
							for (int i = 0, size = cc.websiteList.size(); i < size; i++) {
								if (TextUtils
										.isEmpty(cc.websiteList.get(i).website)) {
									b6 = false;
									break;
								}
							}

							if (b6) {
								setLinearLayoutWebsite.addLinearLayoutView();
								linearLayoutWebsites.setVisibility(View.VISIBLE);
							}
							break;
						case 7:// 添加生日
							showBirthday();
							break;
						default:
							break;
						}
					}
				});
	}

	/*
	 * PhoneBean类中的属性typeId，type默认值 都为0：手机属性
	 */
	private PhoneBean getDefaultPhone() {
		PhoneBean phone = new PhoneBean();
		phone.id = "";
		phone.typeId = "0";
		phone.type = getResources().getStringArray(R.array.contact_phone_type)[0];
		phone.number = "";
		phone.affiliationId = "";
		phone.affiliation = "";
		phone.callSimId = "";
		phone.callSimName = getResources().getString(R.string.call_before_selection);
		phone.callSimNumber = "";

		phone.idBackup = phone.id;
		phone.typeIdBackup = phone.typeId;
		phone.numberBackup = phone.number;
		phone.callSimIdBackup = phone.callSimId;
		return phone;
	}

	/**
	 * New email row with typeId "0" and empty id and address.
	 */
	private EmailBean getDefaultEmail() {
		EmailBean email = new EmailBean();
		email.id = "";
		email.typeId = "0";
		email.type = "邮箱";
		email.email = "";

		email.idBackup = email.id;
		email.typeIdBackup = email.typeId;
		email.typeBackup = email.type;
		email.emailBackup = email.type;
		return email;
	}

	/**
	 * New organization row using the first organizationTypes entry, with empty company and title;
	 * each Backup field copies its initial value.
	 */
	private OrganizationBean getDefaultOrganization() {
		OrganizationBean organziation = new OrganizationBean();
		organziation.id = "";
		organziation.typeId = "0";
		organziation.type = getResources().getStringArray(
				R.array.organizationTypes)[0];
		organziation.company = "";
		organziation.title = "";

		organziation.idBackup = organziation.id;
		organziation.typeIdBackup = organziation.typeId;
		organziation.typeBackup = organziation.type;
		organziation.companyBackup = organziation.company;
		organziation.titleBackup = organziation.title;
		return organziation;
	}

	private void showNickname() {
		linearLayoutNickname.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the birthday row right away and opens a date picker set to today. DatePicker months
	 * are zero-based, hence month + 1. Picking year 2000, month 0, day 5 stores "2000-1-5", with
	 * no zero padding.
	 */
	private void showBirthday() {
		linearLayoutBirthday.setVisibility(View.VISIBLE);
		Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						String value = year + "-" + (month + 1) + "-"
								+ dayOfMonth;
						textViewBirthday.setText(value);
						cc.birthday.birthday = value;
						// A picked date has an empty typeId and no id, so the birthday row in
						// initValue shows only after a reload that assigns an id.
						cc.birthday.typeId = "";
					}
				}, mYear, mMonth, mDay);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if (cc != null) {
			cc.destroy();
			cc = null;
		}
		super.onDestroy();
	}

	/**
	 * Delegates list sizing to EditorContactUtil, using the list's own adapter.
	 */
	public void listAutoHeight(ListView list) {
		EditorContactUtil.listViewAutoHeight10(list, list.getAdapter());
	}

	/**
	 * 创建联系人照片选择框
	 */
	private void createPickPhotoDialog() {
		String title = getResources().getString(R.string.contact_icon);
		String[] datas = getResources().getStringArray(
				R.array.contact_choose_icon);
		dialogFactory.getListViewDialog(this, title, datas,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						dialogFactory.dismissDialog();
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							switch (arg2) {
							case 0: {// 从相册选择
								doPickPhotoFromGallery();
								break;
							}
							case 1:// 拍照
								doTakePhoto();
								break;
							default:
								break;
							}
						} else {
							Toast.makeText(ActivityContactEditor1.this,
									"请插入内存卡", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Creates DCIM/Camera on external storage if needed and asks the camera to write the full
	 * image to a new timestamped file through the "output" extra. The result then passes through
	 * CAMERA_WITH_DATA to startPhotoZoom, and through CAMERA_WITH_DATA1 to setPicToView.
	 */
	private void doTakePhoto() {
		File cameraDir = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera");
		if (!cameraDir.exists()) {
			cameraDir.mkdirs();
		}
		mCurrentPhotoFile = new File(cameraDir, getPhotoFileName());
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output",
				Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intent, CAMERA_WITH_DATA);

	}

	/**
	 * Builds the name as "IMG_" plus yyyyMMdd_HHmmss plus ".jpg". The timestamp resolves to
	 * seconds, so two captures in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "IMG_" + dateFormat.format(date) + ".jpg";
	}

	/**
	 * Requests a square ICON_SIZE crop with return-data true, so the cropped bitmap comes back in
	 * the "data" extra read by setResultPhotoPicked. If no activity can handle the request, the
	 * exception is only logged.
	 */
	private void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", ICON_SIZE);
			intent.putExtra("outputY", ICON_SIZE);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_RINGTONE:// 设置铃声的数据处理
			setResultRing(resultCode, data);
			break;
		case RESULT_SELECTGROUP:// 群组
			getGroupSelect(resultCode, data);

			break;
		case RESULT_DEFAULTSCALLNUMBERSETTYPE:// 单一主副号
			getDefaultsCallNumberSetTypeResult(resultCode, data);
			break;
		case PHOTO_PICKED_WITH_DATA:// 照片剪裁结果
			setResultPhotoPicked(resultCode, data);
			break;
		case CAMERA_WITH_DATA:
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom();
			}
			break;
		case CAMERA_WITH_DATA1:
			setPicToView(data);
			break;
		default: {
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes the cropped bitmap from the "data" extra, stores it on cc.photo and shows it. A null
	 * intent or null extras leaves the photo unchanged.
	 */
	private void setPicToView(Intent picdata) {
		if (picdata != null) {
			Bundle extras = picdata.getExtras();
			if (extras != null) {
				Bitmap photo = (Bitmap) extras
						.getParcelable("data");
				cc.photo.photo = photo;
				imageViewPhoto.setImageBitmap(cc.photo.photo);
			}
		}
	}

	/**
	 * Crops the captured file to a square ICON_SIZE image; return-data true puts the bitmap in the
	 * result extras for CAMERA_WITH_DATA1.
	 */
	public void startPhotoZoom() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(mCurrentPhotoFile), "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CAMERA_WITH_DATA1);
	}

	/**
	 * Only a RESULT_OK answer that carries data replaces the photo.
	 */
	private void setResultPhotoPicked(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			cc.photo.photo = (Bitmap) data.getParcelableExtra("data");
			imageViewPhoto.setImageBitmap(cc.photo.photo);
		}
	}

	/**
	 * The system ringtone picker returns EXTRA_RINGTONE_PICKED_URI, while the audio content
	 * chooser returns its uri as the intent data, hence the fallback. The display name comes from
	 * RingtoneManager, and both the uri and the name are stored on cc.ring.
	 */
	private void setResultRing(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri mUri = (Uri) data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (mUri == null) {
				mUri = data.getData();
			}
			if (mUri != null) {
				cc.ring.uri = mUri;
				Ringtone ring = RingtoneManager.getRingtone(this, mUri);
				String ringName = ring.getTitle(this);
				textViewRing.setText(ringName);

				cc.ring.uriStr = mUri.toString();
				cc.ring.ringName = ringName;
			}
		}
	}

	// 设置某个号码的主副号后刷新电话列表
	private void getDefaultsCallNumberSetTypeResult(int resultCode, Intent data) {
		if (resultCode == RESULT_DEFAULTSCALLNUMBERSETTYPE && data != null) {
			int index = data.getIntExtra("index", -1);
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) data
					.getSerializableExtra("map");
			if (index > -1) {

				cc.phoneList.get(index).callSimId = map.get("callSimId");
				cc.phoneList.get(index).callSimName = map.get("callSim");
				cc.phoneList.get(index).callSimNumber = map.get("callSimNumber");

			}
			setLinearLayoutPhone.setLinearLayoutView();
		}
	}


	/**
	 * Opens the group chooser only when at least one group exists. It passes the full group list
	 * and the current groupMap, and the answer arrives in getGroupSelect.
	 */
	private void showGroup() {
		ArrayList<GroupBean> arrayListGroupBean = (ArrayList<GroupBean>) new ContactGroupProvider(
				this).queryAllGroupInGroupTable();
		if (arrayListGroupBean == null || arrayListGroupBean.size() == 0) {
			Toast.makeText(this, R.string.not_group, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ActivityContactSetGroup.class);
			intent.putExtra("arrayListGroupBean", arrayListGroupBean);
			intent.putExtra("groupMap", cc.groupMap);
			intent.putExtra("resultCode", RESULT_SELECTGROUP);
			startActivityForResult(intent, RESULT_SELECTGROUP);
		}
	}

	/**
	 * Timestamps around the save, printed to standard output.
	 */
	long begin = 0, end = 0;

	/**
	 * 保存信息
	 */
	private void save() {
		cc.name.firstName = editTextName.getText().toString();
		cc.name.lastName = "";
		if (!TextUtils.isEmpty(cc.name.firstName)) {
			boolean bool = false;
			for (PhoneBean map : cc.phoneList) {
				if (!TextUtils.isEmpty(map.number)) {
					bool = true;
					break;
				}
			}

			if (!bool) {// 电话的信息是空的
				Toast.makeText(this, "必须输入一个手机号码", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The loading dialog is shown and dismissed within this same call, around the
			// synchronous write.
			loadingDialog = new DialogGuide(this);
			String content = "保存中...";
			loadingDialog.showFreeLoading(getWindowManager(), content);
			begin = System.currentTimeMillis();
			// 点击签名时，存储签名
			if (!TextUtils.isEmpty(signTag)) {
				// The replacement keeps the existing nickname id, so the stored nickname row is
				// the one that gets the sign text.
				NicknameBean bean = new NicknameBean();
				bean.id = cc.nickname.id;
				bean.nickname = signTag;
				cc.nickname = bean;
			}
			if (TextUtils.isEmpty(cc.contactId)) {
				bool = new ContactContentHandle().save(this, cc);
				if (bool) {
					cc.delPhoneList.clear();//删除电话信息列表
					cc.delPhoneNumberList.clear();
					cc.phoneList.clear();//电话信息列表
					cc.organizationList.clear();//单位信息列表
					cc.delOrganizationList.clear();
					cc.emailList.clear();//邮箱信息列表
					cc.postalList.clear();//地址信息列表
					cc.delPostalList.clear();
					cc.ring = null;//铃声
					cc.photo = null; //头像
					cc.birthday = null;//生日 
					cc.organizationList.clear();
					cc.imList.clear();//IM信息列表
					cc.websiteList.clear();//网址信息列表
					cc.groupMap.clear();//Map<String,String> map 群组信息
					cc.delGroupMembershipList.clear();
					cc.delEmailList.clear();
					cc.delOrganizationList.clear();
					cc.delImList.clear();
					cc.delWebsiteList.clear();
					cc.delGroup = null;
					cc.addGroup=null;
					
					bool = new ContactContentHandle().handle(this, cc);

				}
			} else {
				bool = new ContactContentHandle().handle(this, cc);
			}
			end = System.currentTimeMillis();
			System.out.println("" + end + "-" + begin + "=" + (end - begin));

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (bool) {
				// On success, the stranger-sign entry for the incoming number is deleted.
				// Integer.valueOf needs cc.contactId to hold a decimal integer string here, or it
				// throws NumberFormatException.
				DBStrangerSignProvider ssprovider=new DBStrangerSignProvider(this);
				ssprovider.deleteSignBean(phonenumber);
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("contactId", Integer.valueOf(cc.contactId));
				setResult(2, intent);
				finish();
				// The cache refresh starts after finish() and runs on a background thread; the
				// inner task still holds this activity as its context.
				new SaveAsyncTask().execute();
			} else {
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "必须输入姓名", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs ContactRefresh off the main thread and always returns false. The other overrides only
	 * call their super methods.
	 */
	private class SaveAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean bool = false;
			ContactRefresh();
			return bool;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Resets ContactObserver.isChange, then refreshes ContactInfoProvider and requeries every
	 * contact with this activity as the context.
	 */
	public void ContactRefresh() {
		ContactObserver.isChange = false;
		ContactInfoProvider CIP = new ContactInfoProvider();
		ContactInfoProvider.refreshContact();
		CIP.queryAllInContactsTable(this);
	}

	// 选择之后显示选择的群组
	private void getGroupSelect(int resultCode, Intent data) {
		if (resultCode == RESULT_SELECTGROUP && data != null) {
			cc.groupMap.put("id", data.getStringExtra("id"));
			cc.groupMap.put("title", data.getStringExtra("title"));
			textViewGroup.setText(cc.groupMap.get("title"));
		} else if (resultCode == 33) {
			String name = data.getExtras().getString("groupname");
			cc.groupMap.put("id", data.getStringExtra("groupId"));
			cc.groupMap.put("title", name);
			textViewGroup.setText(name);
		}
	}

}
