/*
 * Lets the user choose one contact and opens the contact screen for it, passing along any phone
 * number or mail address it was given. onCreate reads "number" and "mailaddress" from the extras
 * and adds an invisible floating text overlay to the window manager. It then puts a ContactView in
 * group-call mode into the middle container, and the handler redraws that list when the view sends
 * message 1. The select button starts ActivityContact with the first selected id and finishes, and
 * onDestroy removes the overlay.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.view.ContactView;
import com.dorvonor.numberportable.view.MenuPopupWindow;

import java.util.List;

public class ActivityContactWhichGroupForCall extends Activity {
	ContactView contactView = null;
	MenuPopupWindow promptPopupWindow = null;
	MenuPopupWindow promptPopupWindow2 = null;
	private AndroidApplication app = null;
	private String number;
	private String mailAddress;
	TextView txtOverlay;
	Button movtoBtn;
	/**
	 * Message what 1 only redraws the adapter's rows; no button label changes on this screen.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				contactView.adapter.notifyDataSetChanged();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the intent and its extras are checked for null. Without extras, number and
		// mailAddress stay null and are left out of the outgoing bundle.
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				number = bundle.getString("number");
				mailAddress = bundle.getString("mailaddress");
			}
		}
		ActivityBase.listActivity.add(this);
		// The overlay is attached to the window manager invisible, ignoring touches and focus,
		// before the content view is set; ContactView gets it to display. A failure in addView is
		// only printed, and the screen still opens.
		this.txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.popup_char_textview, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(txtOverlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示界面布局
		setContentView(R.layout.layout_contact_import);

		app = (AndroidApplication) getApplication();
		FrameLayout listContainer = (FrameLayout) findViewById(R.id.operator_middle);
		// No group name and no preselected ids are passed, and the view runs in
		// CALL_MODEL_GROUP_CONTACT mode.
		contactView = new ContactView(ActivityContactWhichGroupForCall.this,
				ContactView.CALL_MODEL_GROUP_CONTACT, null, handler, null,
				txtOverlay);
		listContainer.addView(contactView);

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		movtoBtn = (Button) findViewById(R.id.selBtn);
		movtoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first selected id is sent: selecting "5" then "9" sends contactid "5".
				// This handler reads adapter.selection with no null check, so the adapter must
				// exist by the time of the tap. The phone number and mail url go in only when
				// non-null and non-empty. Finishing after startActivity keeps this picker off the
				// back stack.
				List<String> selectContact = contactView.adapter.selection;
				if (selectContact.size() > 0) {
					Intent in = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("contactid", selectContact.get(0));
					if (number != null && !"".equals(number)) {
						bundle.putString("phonenumber", number);
					}
					if (mailAddress != null && !"".equals(mailAddress)) {
						bundle.putString("mailurl", mailAddress);
					}
					in.putExtras(bundle);
					in.setClass(ActivityContactWhichGroupForCall.this,
							ActivityContact.class);
					startActivity(in);
					finish();
				}
			}
		});

	}

	/**
	 * Same width rule as the group picker: a width above 480 selects the h_ drawables. A
	 * non-positive cached width is first filled from the display metrics and stored in the
	 * application, then the method runs again.
	 */
	private void setTitleWidth() {
		int wp = app.getWp();
		LinearLayout lw = (LinearLayout) findViewById(R.id.operator_top);
		ImageView titleShowdow = (ImageView) findViewById(R.id.addimport_title_showdow);
		if (wp > 0) {
			if (wp > 480) {
				lw.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				lw.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			wp = dm.widthPixels;
			app.setWp(wp);
			this.setTitleWidth();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityContactWhichGroupForCall.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes the overlay that onCreate added to the window manager, before super.onDestroy runs.
	 */
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) this
				.getSystemService(this.WINDOW_SERVICE);
		windowManager.removeView(txtOverlay);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12, a successful contact import, reloads the list; every other code is
		// ignored.
		switch (resultCode) {
		case 12:// 导入联系人成功
			this.contactView.refreshListView();
			break;
		}
	}

}
