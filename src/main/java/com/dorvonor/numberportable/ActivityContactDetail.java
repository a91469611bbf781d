/*
 * Shows a list of numbers from the "number" extra and lets the user fetch a new list or apply for
 * one entry by sending SMS commands through ViceManagerSMSProvider.sendSMS to MSG_ADDRESS. The
 * fetch button applies a per-day limit kept in default SharedPreferences: "getime" counts fetches
 * and "applylastime" holds the day as a yyyyMMdd integer. applyViceNumber sends the command, shows
 * a progress dialog and polls for a reply on a background thread. The handler turns the outcome
 * into a list refresh or a toast on the UI thread. The apply button in each row sends that row's
 * 1-based position.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.provider.ViceManagerSMSProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityContactDetail extends Activity {
	/**
	 * Handler message code meaning a new number list has arrived in number.
	 */
	private final int SETTING_LIST_NUMBER = 0;
	private static final String MSG_ADDRESS = "10086";
	
	private ListView lvNumber;
	private Button btnGetVice;
	private LvAdapter lvAdapter;
	private ProgressDialog progressDialog;
	private static final int SIGN_NEW_VICE_NUMBER = 6;
	private static final int VICE_NUMBER_FULL = 4;
	private static final int SIGN_VICE_FAIL = 8;	
	private static final int TIME_OUT = 7;
	private static final int NO_OPEN_NUMBER_PORTABLE = 5;
	/**
	 * Shared by both threads: the polling thread assigns it and adapterRefrash reads it on the UI
	 * thread.
	 */
	String[] number;
	/**
	 * Prompt texts loaded from resources in each onCreate.
	 */
	private static String PROGRESS_MSG;
	private static String FULL_TEXT;
	private static String FAIL_TEXT;
	private static String NO_VICE_TEXT;
	private static String TIMEOUT_TEXT;
	private String from;

	/**
	 * The last non-empty list shown, kept so that clearing number still leaves the previous
	 * entries visible.
	 */
	private String[] mFirstNumber;
	private AndroidApplication app = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_choose_vice_number);
		ActivityBase.listActivity.add(this);
		app = (AndroidApplication)getApplication();
		PROGRESS_MSG = getResources().getString(
				R.string.choosenumber_notice_PROGRESS_MSG);
		FULL_TEXT = getResources().getString(
				R.string.choosenumber_notice_FULL_TEXT);
		FAIL_TEXT = getResources().getString(
				R.string.choosenumber_notice_FAIL_TEXT);
		NO_VICE_TEXT = getResources().getString(
				R.string.choosenumber_notice_NO_VICE_TEXT);
		TIMEOUT_TEXT = getResources().getString(
				R.string.choosenumber_notice_TIMEOUT_TEXT);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				from = bundle.getString("from");
				number = bundle.getStringArray("number");
			}
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(PROGRESS_MSG);
		progressDialog.setCancelable(false);
		// Every dismissal of the dialog calls this activity's onResume directly.
		progressDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ActivityContactDetail.this.onResume();
			}
		});
		btnGetVice = (Button) findViewById(R.id.btn_getvice);
		btnGetVice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works through the day limit. When getime is 0, today is recorded as
				// applylastime. Below 3, the request goes ahead; for example getime 2 fetches, and
				// a successful reply makes it 3. At 3 or more, a later day (now - lastime > 0)
				// resets the count and date before fetching, and the same day shows the limit
				// toast.
				int getime = PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).getInt("getime", 0);
				SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMdd");
				int now = Integer.valueOf(tempDate.format(new Date()));
				Log.i("test",now+"----now");
				if(getime==0){
					PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).edit().putInt("applylastime", now).commit();
				}
				if(getime<3){
					applyViceNumber("4");
				}else
				{
					int lastime = PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).getInt("applylastime", 0);
				
					if(now-lastime>0){
						PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).edit().putInt("getime", 0).putInt("applylastime", now).commit();
						int k = PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).getInt("getime", 0);
						PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).edit().putInt("getime", k+1);
						applyViceNumber("4");
					}else
					{
						Toast.makeText(ActivityContactDetail.this, "每天最多只能申请三次副号", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
		});

		if (number != null && number.length > 0) {
			mFirstNumber = number;
		}
		
		lvNumber = (ListView) findViewById(R.id.lv_number);
		// The adapter starts on the extra array, which may be null and then shows no rows.
		lvAdapter = new LvAdapter(number);
		lvNumber.setAdapter(lvAdapter);

	}
	
	/**
	 * Same width-based title selection as elsewhere: above 480 px uses the h_ drawables, and an
	 * uncached width is measured, stored and re-evaluated.
	 */
	private void setTitleWidth() {
		int widthPixels = app.getWp();
		LinearLayout titleBG = (LinearLayout) findViewById(R.id.operator_top);
		ImageView titleShowdow = (ImageView) findViewById(R.id.addimport_title_showdow);
		if (widthPixels > 0) {
			if (widthPixels > 480) {
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthpixels = dm.widthPixels;
			app.setWp(widthpixels);
			setTitleWidth();
		}
	}

		
	/**
	 * Sends a single application command with no polling. A negative return from sendSMS is
	 * treated as aborted and gives a short toast; otherwise the given text is shown as a long
	 * toast.
	 */
	private void applyViceNumberConfirm(String numberIndex,String toastText) {
		if (ViceManagerSMSProvider.sendSMS(this, MSG_ADDRESS, numberIndex, null, null) < 0) {
			Toast.makeText(this,"发送指令被终止",Toast.LENGTH_SHORT).show();
		}else
		{
			
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			
		}
		
	}


	private void applyViceNumber(String command) {
		// Clearing number makes adapterRefrash fall back to mFirstNumber, so the old list stays on
		// screen while the new one is awaited.
		number = new String[0];
		lvAdapter.adapterRefrash();
		if (ViceManagerSMSProvider.sendSMS(this, MSG_ADDRESS, command, null, null) < 0) {
			Toast.makeText(this,"发送指令被终止",Toast.LENGTH_SHORT).show();
		}else
		{
			
			progressDialog.show();
			
			// 轮询回复短信，最多30次，每次间隔3秒
			new Thread() {
				public void run() {

					// The marker is taken once and passed to every getSignedViceNumber poll.
					String currentTime = ViceManagerSMSProvider.getTimeSingnedViceNumber(ActivityContactDetail.this);
					int i = 0;
					// Each null reply sleeps 3 s and retries, up to 30 tries (about 90 s). A
					// non-null reply breaks out early, so only an exhausted loop reaches i == 30
					// and reports TIME_OUT.
					while (i<30) {
						number = ViceManagerSMSProvider.getSignedViceNumber(ActivityContactDetail.this,currentTime);
						if(number==null){
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else{
							// The first element's suffix picks the outcome: "full" or "fail" give
							// their toasts, and anything else is treated as a new list.
							if(number[0].endsWith("full")){
								handler.sendEmptyMessage(VICE_NUMBER_FULL);
							}
							else if (number[0].endsWith("fail")) 
								handler.sendEmptyMessage(SIGN_VICE_FAIL);
							else {
								handler.sendEmptyMessage(SETTING_LIST_NUMBER);
							}
							break;
						}
						i++;
					}
					
					if(i==30){
						handler.sendEmptyMessage(TIME_OUT);
					}

				}
			}.start();
		}

	}

	/**
	 * Holds the array currently displayed in mLNumber; the other methods read it by position.
	 */
	private class LvAdapter extends BaseAdapter {
		private String[] mLNumber;

		public LvAdapter(String[] num) {
			mLNumber = num;
		}

		/**
		 * Prefers a non-empty number and also records it as mFirstNumber. Failing that, it falls
		 * back to mFirstNumber. If both are empty, the current rows stay.
		 */
		public void adapterRefrash() {
			if (number != null && number.length > 0) {
				mLNumber = number;
				mFirstNumber = number;
			} else if (mFirstNumber != null && mFirstNumber.length > 0) {
				mLNumber = mFirstNumber;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mLNumber != null ? mLNumber.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mLNumber != null && mLNumber.length > position ? mLNumber[position]
					: null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows get a fresh listener on each bind, so the click always uses this row's
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityContactDetail.this).inflate(R.layout.item_choose_vice_number,null);
			}
			TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			tvNumber.setText(mLNumber[position]);
			Button btnApply = (Button) convertView.findViewById(R.id.btn_apply_vice);
			btnApply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String toastText = "尊敬的用户，您申请开通副号："+mLNumber[position]+"的请求已经发出，您将收到端口106586955下发的生效告知短信。了解本业务请回复JSHX。中国移动";
					// The position is sent 1-based: the first row sends "1".
					applyViceNumberConfirm(""+(position+1),toastText);
				}
			});
			return convertView;
		}

	}

	/**
	 * Runs on the UI thread. A new list dismisses the dialog, refreshes the rows and increments
	 * and commits getime, which feeds the day limit. Every outcome from the polling thread
	 * dismisses the dialog before it toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETTING_LIST_NUMBER:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				lvAdapter.adapterRefrash();
				int j = PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).getInt("getime", 0);
				PreferenceManager.getDefaultSharedPreferences(ActivityContactDetail.this).edit().putInt("getime",j+1).commit();

				break;
			case SIGN_NEW_VICE_NUMBER:
				// Starts a fresh request with the "BLDHT" command, which repeats the clear, send
				// and poll cycle.
				applyViceNumber("BLDHT");
				break;
			case VICE_NUMBER_FULL:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ActivityContactDetail.this, FULL_TEXT,Toast.LENGTH_LONG).show();
				break;
			case SIGN_VICE_FAIL:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ActivityContactDetail.this, FAIL_TEXT,Toast.LENGTH_LONG).show();
				break;
			case NO_OPEN_NUMBER_PORTABLE:
				Toast.makeText(ActivityContactDetail.this, NO_VICE_TEXT,
						Toast.LENGTH_LONG).show();
				break;
			case TIME_OUT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ActivityContactDetail.this, TIMEOUT_TEXT,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. The activity finishes, and the event is still passed on to
		// super.
		if(keyCode == 4)
		{
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
