/*
 * Runs a three-page screen for intercepted messages, intercepted calls and the black/white list,
 * with a tab row, a sliding cursor image under it and one bottom action button. Tab clicks and
 * swipes both end in onPageSelected, which sets the button's label, look and header colours,
 * refreshes the page's fragment and slides the cursor through displayAnim, which keeps the last
 * position in mLastPosition. The mTabs array is passed to the adapter and then filled, and the
 * same indexes are used for casts elsewhere. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy refreshes the call or list page while it is showing. The bottom button
 * clears messages or calls, or opens a menu to add black or white numbers.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.SMSInterceptionAdapter;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.DBTableInterceptSms;
import com.dorvonor.numberportable.fragment.BlackAndWhiteListFragment;
import com.dorvonor.numberportable.fragment.InterceptCallFragment;
import com.dorvonor.numberportable.fragment.SpamMessageFragment;
import com.dorvonor.numberportable.util.GlobalData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 拦截
 * 
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class ActivitySMSInterception extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Cursor image under the tab row, placed by an image matrix and then moved by translate
	 * animations.
	 */
	private ImageView mImageCursor;
	/**
	 * Left margin in pixels that centres the cursor inside the first third of the screen, set in
	 * InitImageView.
	 */
	private int offset = 0;
	/**
	 * Intrinsic width of the cursor drawable, also set in InitImageView.
	 */
	private int bmpW;
	/**
	 * Page index the cursor was last animated to; displayAnim uses it as the start point, and the
	 * receiver requires it to match the current page.
	 */
	public int mLastPosition = 0;
	public ViewPager viewpager;
	/**
	 * Bottom button labels indexed by page number, so the order must follow pages 0, 1 and 2.
	 */
	private String[] bottom_btn_name = new String[] { "清空", "清空", "添加" };
	private TextView spammassage, blackandwhitelist, spamCall;
	public Button selection_ok;
	/**
	 * Page fragments: 0 spam messages, 1 intercepted calls, 2 black/white list; the casts in this
	 * class depend on this order.
	 */
	private Fragment[] mTabs = new Fragment[3];

	/**
	 * The same factory instance builds the dialogs and later dismisses them, so callers must use
	 * this field, not a new factory.
	 */
	private DialogFactory dialogFactory = new DialogFactory();

	/**
	 * 注册广播接收
	 */
	private void registerReciever() {
		// Only the refresh action is accepted; the receiver checks it again before acting.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.refresh.intercept.phone");
		registerReceiver(refreshIntent, filter);
	}

	/**
	 * Refreshes page 1 or 2 only when both the pager and the last animated position agree on that
	 * page; page 0 is never refreshed here.
	 */
	BroadcastReceiver refreshIntent = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.refresh.intercept.phone".equals(intent.getAction())) {
				if (viewpager.getCurrentItem() == 1 && mLastPosition == 1) {
					((BaseFragment) mTabs[1]).refreshlistview();
				} else if (viewpager.getCurrentItem() == 2
						&& mLastPosition == 2) {
					((BaseFragment) mTabs[2]).refreshlistview();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initview looks up its views, and before the receiver can
		// touch viewpager.
		setContentView(R.layout.layout_interception_message);
		initview();

		registerReciever();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	// 数据变化时刷新所有页面
	class MyContentObserver extends ContentObserver {

		public MyContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Each entry is cast to BaseFragment, so every slot must already hold a non-null
			// BaseFragment when this runs.
			for (int i = 0; i < mTabs.length; ++i) {
				((BaseFragment) mTabs[i]).refreshlistview();
			}
		}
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

	/**
	 * Finds the views, places the cursor, wires listeners and the pager, creates the fragments and
	 * sets the starting look of the bottom button.
	 */
	public void initview() {
		mImageCursor = (ImageView) findViewById(R.id.cursor);

		viewpager = (ViewPager) findViewById(R.id.sms_interception_viewpager);

		spammassage = (TextView) findViewById(R.id.spammassage);
		blackandwhitelist = (TextView) findViewById(R.id.blackandwhitelist);
		spamCall = (TextView) findViewById(R.id.spamCall);

		// Needs mImageCursor, so it must follow the lookup above.
		InitImageView();
		spammassage.setOnClickListener(tabonclicklistener);
		blackandwhitelist.setOnClickListener(tabonclicklistener);
		spamCall.setOnClickListener(tabonclicklistener);

		viewpager.setOnPageChangeListener(this);

		// The adapter gets mTabs while its slots are still null; the fragments are stored into the
		// same array just below.
		viewpager.setAdapter(new SMSInterceptionAdapter(
				getSupportFragmentManager(), mTabs));
		viewpager.setCurrentItem(0);

		mTabs[0] = new SpamMessageFragment();
		mTabs[1] = new InterceptCallFragment();
		mTabs[2] = new BlackAndWhiteListFragment();

		selection_ok = (Button) findViewById(R.id.selection_ok);

		ImageButton image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		ImageButton interception_set = (ImageButton) findViewById(R.id.interception_set);
		interception_set.setOnClickListener(this);

		selection_ok.setOnClickListener(this);
		selection_ok.setBackgroundResource(R.drawable.selector_batch_button_1);

		// With no intercepted SMS rows the button starts dimmed; a null cursor from a failed query
		// leaves the default look.
		Cursor cursor = getSmsCursor();
		if (cursor != null && cursor.getCount() == 0) {
			selection_ok.getBackground().setAlpha(127);
			selection_ok.setTextColor(getResources().getColor(
					R.color.white_alpha));
		}

	}

	public void InitImageView() {
		// Example: screen 1080 px and drawable 60 px give xOffset 360 and offset (360-60)/2 = 150.
		// A drawable wider than a third, say 400, gives -20, which the next line turns into 20.
		bmpW = mImageCursor.getDrawable().getIntrinsicWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int xOffset = screenW / 3;
		offset = (xOffset - bmpW) / 2;
		offset = offset < 0 ? -offset : offset;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mImageCursor.setImageMatrix(matrix);
	}

	/**
	 * Styles the bottom button, then changes page; when the page actually changes, onPageSelected
	 * runs and also sets the label, refreshes and animates the cursor.
	 */
	private View.OnClickListener tabonclicklistener = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.spammassage:
				selection_ok
						.setBackgroundResource(R.drawable.selector_batch_button_1);
				// Pages 0 and 1 dim the button to half alpha without resetting its text colour.
				selection_ok.getBackground().setAlpha(127);
				setTextColor(0);
				viewpager.setCurrentItem(0);
				break;
			case R.id.spamCall:
				selection_ok
						.setBackgroundResource(R.drawable.selector_batch_button_1);
				selection_ok.getBackground().setAlpha(127);
				setTextColor(1);
				viewpager.setCurrentItem(1);
				break;
			case R.id.blackandwhitelist:
				// 黑白名单切换
				selection_ok
						.setBackgroundResource(R.drawable.selector_batch_button);
				// The list page brings the button back to full alpha with white text.
				selection_ok.getBackground().setAlpha(255);
				selection_ok.setTextColor(getResources().getColor(
						R.color.white));
				setTextColor(2);
				viewpager.setCurrentItem(2);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 顶部标题颜色设置
	 * 
	 * @param index
	 */
	private void setTextColor(final int index) {

		// All three headers are reset to gray first, then one is made black; any index other than
		// 0 or 1 highlights the list tab.
		spammassage.setTextColor(getResources().getColor(R.color.gray1));
		blackandwhitelist.setTextColor(getResources().getColor(R.color.gray1));
		spamCall.setTextColor(getResources().getColor(R.color.gray1));

		if (index == 0) {
			spammassage.setTextColor(getResources().getColor(R.color.black));
		} else if (index == 1) {
			spamCall.setTextColor(getResources().getColor(R.color.black));
		} else {
			blackandwhitelist.setTextColor(getResources().getColor(
					R.color.black));
		}
	}

	/**
	 * Slides the cursor from the last page's slot to the new one over 300 ms, in pixels relative
	 * to the matrix offset.
	 */
	public void displayAnim(int paramInt) {
		Animation localAnimation = null;
		// Width of one tab slot; with the numbers above, 150*2 + 60 = 360, one third of the
		// screen.
		int i = this.offset * 2 + this.bmpW;
		System.err.println("paramInt:" + paramInt + "mLastPosition:"
				+ this.mLastPosition);
		// Moving from 0 to 2 with i = 360 gives TranslateAnimation(150, 720, 0, 0); moving from 2
		// to 0 gives (720, 0).
		switch (paramInt) {
		case 0:
			localAnimation = new TranslateAnimation(0 + mLastPosition * i, i
					* 0, 0, 0);
			break;
		case 1:
			if (this.mLastPosition == 0) {
				localAnimation = new TranslateAnimation(this.offset, i, 0, 0);
				break;
			} else if (this.mLastPosition == 2) {
				localAnimation = new TranslateAnimation(2 * i, i, 0, 0);
			}
			break;
		case 2:
			if (this.mLastPosition == 0) {
				localAnimation = new TranslateAnimation(this.offset, i * 2, 0,
						0);
			} else {
				localAnimation = new TranslateAnimation(i, i * 2, 0, 0);
			}
			break;
		}
		// Updated only after the animation is built, because the start point is read from the old
		// value.
		this.mLastPosition = paramInt;
		// Fill-after keeps the cursor at the end position once the animation stops.
		localAnimation.setFillAfter(true);
		localAnimation.setDuration(300L);
		this.mImageCursor.startAnimation(localAnimation);
	}

	/**
	 * Back closes the screen, the settings button opens ActivityInterceptSetting, and the bottom
	 * button acts on the current page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.interception_set:
			Intent intent = new Intent(ActivitySMSInterception.this,
					ActivityInterceptSetting.class);
			startActivity(intent);
			break;
		case R.id.selection_ok:
			if (viewpager.getCurrentItem() == 0) {
				clearSpamMessage();

			} else if (viewpager.getCurrentItem() == 1) { // 垃圾电话清空
				clearSpamPhone();
			} else { // 黑白名单添加
				// On the list page the action follows the fragment's inner tab: 0 adds to the
				// black list, 1 to the white list; any other value does nothing.
				BlackAndWhiteListFragment bawfragment = (BlackAndWhiteListFragment) mTabs[2];
				if (bawfragment.getCurrentTab() == 0) {
					addBlackNumber();
				} else if (bawfragment.getCurrentTab() == 1) {
					addWhiteNumber();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 清空垃圾电话
	 */
	private void clearSpamPhone() {
		// Clearing calls is left entirely to the call fragment.
		InterceptCallFragment fragment = (InterceptCallFragment) mTabs[1];
		fragment.clearInterceptPhone();
	}

	/**
	 * 添加黑名单
	 */
	private void addBlackNumber() {
		// Menu items 0 to 2 open ActivityAddWhiteOrBlack with a source constant and add_white
		// false; item 3 opens ActivityAddWhiteOrBlackNumber with number_type 2. Each item closes
		// the dialog after starting.
		Dialog listViewDialog = dialogFactory.getListViewDialog(this,
				getString(R.string.add_black_number), getResources()
						.getStringArray(R.array.add_black_number_menu),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						switch (index) {
						case 0: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlack.class);
							intent.putExtra("add_type", ActivityAddWhiteOrBlack.ADD_FEOM_CALL);
							intent.putExtra("add_white", false);
							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						case 1: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlack.class);
							intent.putExtra("add_type", ActivityAddWhiteOrBlack.ADD_FEOM_MESSAGE);
							intent.putExtra("add_white", false);
							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						case 2: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlack.class);
							intent.putExtra("add_type", ActivityAddWhiteOrBlack.ADD_FEOM_CONTACT);
							intent.putExtra("add_white", false);
							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						case 3: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlackNumber.class);
							intent.putExtra("number_type", 2);
							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						default:
							break;
						}
					}
				});
		listViewDialog.show();
	}

	/**
	 * 添加白名单
	 */
	private void addWhiteNumber() {
		// Uses the same menu array as the black list, but sends add_white true and number_type 1.
		Dialog listViewDialog = dialogFactory.getListViewDialog(this,
				getString(R.string.add_white_number), getResources()
						.getStringArray(R.array.add_black_number_menu),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						switch (index) {
						case 0: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlack.class);
							intent.putExtra("add_type", ActivityAddWhiteOrBlack.ADD_FEOM_CALL);
							intent.putExtra("add_white", true);

							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						case 1: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlack.class);
							intent.putExtra("add_type", ActivityAddWhiteOrBlack.ADD_FEOM_MESSAGE);
							intent.putExtra("add_white", true);

							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						case 2: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlack.class);
							intent.putExtra("add_type", ActivityAddWhiteOrBlack.ADD_FEOM_CONTACT);
							intent.putExtra("add_white", true);
							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						case 3: {
							Intent intent = new Intent(
									ActivitySMSInterception.this,
									ActivityAddWhiteOrBlackNumber.class);
							intent.putExtra("number_type", 1);
							startActivity(intent);
							dialogFactory.dismissDialog();
							break;
						}
						default:
							break;
						}
					}
				});
		listViewDialog.show();
	}

	@SuppressLint("NewApi")
	private void clearSpamMessage() {
		// Asks for confirmation only when intercepted SMS rows exist; on yes the message fragment
		// deletes them all and the button is dimmed. With zero rows it only dims the button, and a
		// null cursor does nothing.
		Cursor cursor = getSmsCursor();
		if (cursor != null && cursor.getCount() > 0) {
			dialogFactory.getTwoButtonDialog(this,
					getString(R.string.clear_callrecord), "确定要删除掉所有的垃圾短信?",
					getString(R.string.yes), getString(R.string.no),
					new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							SpamMessageFragment smfragment = (SpamMessageFragment) mTabs[0];
							smfragment.deleteallSpamMessage();
							dialogFactory.dismissDialog();
							selection_ok.getBackground().setAlpha(127);
							selection_ok.setTextColor(getResources().getColor(
									R.color.white_alpha));
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogFactory.dismissDialog();
						}
					});
		} else if (cursor != null && cursor.getCount() == 0) {
			selection_ok.getBackground().setAlpha(127);
			selection_ok.setTextColor(getResources().getColor(
					R.color.white_alpha));
		}
	}

	/**
	 * Queries the intercepted SMS table, newest first, and marks the SMS permission flag when the
	 * query does not throw. On any exception it logs and returns null.
	 */
	private Cursor getSmsCursor() {
		Cursor sCursor = null;
		try {
			String[] projection = new String[] { "_id", "body", "date",
					"number", "type", "thread_id" };

			sCursor = this.getContentResolver().query(
					DBTableInterceptSms.InterceptSmsColums.CONTENT_URI,
					projection, null, null, " DATE DESC");

			GlobalData.HaveSmsPermission = true;
		} catch (Exception e) {
			Log.e("SpammessageFragment", Log.getStackTraceString(e));
		}
		return sCursor;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// arg0 indexes both the label array and mTabs, so only pages 0 to 2 are valid.
		selection_ok.setText(bottom_btn_name[arg0]);
		((BaseFragment) mTabs[arg0]).refreshlistview();
		// Repeats the tab click styling, so a swipe and a tab click leave the same look.
		switch (arg0) {
		case 0:
			selection_ok
					.setBackgroundResource(R.drawable.selector_batch_button_1);
			selection_ok.getBackground().setAlpha(127);
			setTextColor(0);
			break;
		case 1:
			selection_ok
					.setBackgroundResource(R.drawable.selector_batch_button_1);
			selection_ok.getBackground().setAlpha(127);
			setTextColor(1);
			break;
		case 2:
			selection_ok
					.setBackgroundResource(R.drawable.selector_batch_button);
			selection_ok.getBackground().setAlpha(255);
			selection_ok.setTextColor(getResources().getColor(R.color.white));
			setTextColor(2);
			break;
		default:
			break;
		}
		// The cursor animation runs last and records arg0 in mLastPosition.
		displayAnim(arg0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		if (refreshIntent != null) {
			unregisterReceiver(refreshIntent);
		}
	}
}
