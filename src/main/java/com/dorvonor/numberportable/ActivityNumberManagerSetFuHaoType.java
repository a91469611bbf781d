/*
 * Shows two ways to add a vice number, one image to apply for one and one to bind an entity
 * number, plus an underlined details link under each. Clicking either image runs the same two
 * checks in order: fewer than three valid vice numbers, then a network connection. Only when both
 * pass is the matching screen started. The "from" extra read at creation is passed on to the next
 * screen when it equals "login", and it also changes what the back key does. Both images are
 * decoded at creation and recycled in onDestroy.
 */
package com.dorvonor.numberportable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.utils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.InputStream;

public class ActivityNumberManagerSetFuHaoType extends FragmentActivity {

	ImageView imageViewQueryInfo1;
	ImageView imageViewQueryInfo2;
	TextView textViewQueryInfo1;
	TextView textViewQueryInfo2;
	/**
	 * Kept as fields so onDestroy can recycle whichever bitmap the decode in onCreate produced.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;

	/**
	 * Null when the starting intent has no "from" extra; only the exact value "login" changes
	 * behaviour.
	 */
	private String from = null;
	
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so analytics records how long this screen is in
		// the foreground.
		MobclickAgent.onResume(this); // 统计时长
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_number_manager_set_fuhao_type);

		imageViewQueryInfo1 = (ImageView) findViewById(R.id.imageViewQueryInfo1);
		imageViewQueryInfo2 = (ImageView) findViewById(R.id.imageViewQueryInfo2);
		
		try{
			// Tries the sampled decode first. If it throws OutOfMemoryError, the catch decodes the
			// same drawable again through decodeStream with no options, so that image is decoded
			// at full size.
			bitmap1 = BitmapUtils.decodeSampledBitmapFromResource(ActivityNumberManagerSetFuHaoType.this, ActivityNumberManagerSetFuHaoType.this.getResources(), R.drawable.img_applynum_v);
			imageViewQueryInfo1.setImageBitmap(bitmap1);
		}catch(OutOfMemoryError e){
			InputStream is = getResources().openRawResource(R.drawable.img_applynum_v);  
			
			//用decodeStream解析资源  
			bitmap1 = BitmapFactory.decodeStream(is, null, null);  
			imageViewQueryInfo1.setImageBitmap(bitmap1);
			e.printStackTrace();
		}
		
		try{
			bitmap2 = BitmapUtils.decodeSampledBitmapFromResource(ActivityNumberManagerSetFuHaoType.this, ActivityNumberManagerSetFuHaoType.this.getResources(), R.drawable.img_applynum_e);
			imageViewQueryInfo2.setImageBitmap(bitmap2);
		}catch(OutOfMemoryError e){
			InputStream is2 = getResources().openRawResource(R.drawable.img_applynum_e);  
			
			//用decodeStream解析资源  
			bitmap2 = BitmapFactory.decodeStream(is2, null, null);  
			imageViewQueryInfo2.setImageBitmap(bitmap2);
			
			e.printStackTrace();
		}

		textViewQueryInfo1 = (TextView) findViewById(R.id.textViewQueryInfo1);
		textViewQueryInfo2 = (TextView) findViewById(R.id.textViewQueryInfo2);
		
		// The <u> tag renders the link text underlined; both links use the same label.
		textViewQueryInfo1.setText(Html.fromHtml("<u>查看详情</u>"));
		textViewQueryInfo2.setText(Html.fromHtml("<u>查看详情</u>"));
		
		// All four views share one listener, which tells them apart by object identity, not by id.
		imageViewQueryInfo1.setOnClickListener(click);
		imageViewQueryInfo2.setOnClickListener(click);
		textViewQueryInfo1.setOnClickListener(click);
		textViewQueryInfo2.setOnClickListener(click);
		from = getIntent().getStringExtra("from");
		
	    // Registers this launch with the push service.
	    PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 启动申请副号界面
	 */
	private void applyViceNumber(){
		// 判断目前已添加的副号个数
		if (ViceNumberProvider.getValidViceNumberCount(ActivityNumberManagerSetFuHaoType.this) >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(ActivityNumberManagerSetFuHaoType.this, "提示", getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT), "我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleBtnDialog != null) {
						singleBtnDialog.dismissDialog();
					}
					finish();
				}
			});

		} else if (!NetUtil.checkNetStatus(ActivityNumberManagerSetFuHaoType.this)) {// 网络未连接
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(ActivityNumberManagerSetFuHaoType.this,
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content),
					getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							// 网络设置
							NetUtil.goToNetSetting(ActivityNumberManagerSetFuHaoType.this);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
						}
					});
		}else {
			// "from" is forwarded only when it equals "login"; otherwise the apply screen gets no
			// extras.
			Intent intent = new Intent(ActivityNumberManagerSetFuHaoType.this, ActivityApplyVice.class);	
			if(from != null && from.equals("login")){
				Bundle bundle = new Bundle();
				bundle.putString("from", "login");
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
	}
	
	/**
	 * 启动绑定实体号码界面
	 */
	private void bindingViceNumber(){
		// 判断目前已添加的副号个数
		if (ViceNumberProvider.getValidViceNumberCount(ActivityNumberManagerSetFuHaoType.this) >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(ActivityNumberManagerSetFuHaoType.this, "提示", getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT), "我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleBtnDialog != null) {
						singleBtnDialog.dismissDialog();
					}
					finish();
				}
			});

		} else if (!NetUtil.checkNetStatus(ActivityNumberManagerSetFuHaoType.this)) {// 网络未连接
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(ActivityNumberManagerSetFuHaoType.this,
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content),
					getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							// 网络设置
							NetUtil.goToNetSetting(ActivityNumberManagerSetFuHaoType.this);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
						}
					});
		}else{
			Intent intent = new Intent(ActivityNumberManagerSetFuHaoType.this, ActivityBindingEntity.class);	
			if(from != null && from.equals("login")){
				Bundle bundle = new Bundle();
				bundle.putString("from", "login");
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
	}
	
	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == imageViewQueryInfo1){
				applyViceNumber();
			}else if( v == imageViewQueryInfo2) {
				bindingViceNumber();
			}else if( v == textViewQueryInfo1) {
				// The details links open their screens directly, without the count or network
				// checks the image clicks require.
				Intent intent = new Intent(ActivityNumberManagerSetFuHaoType.this, VirtualFuHaoActivity.class);
				startActivity(intent);
			}else if( v == textViewQueryInfo2) {
				Intent intent = new Intent(ActivityNumberManagerSetFuHaoType.this, EntityFuHaoActivity.class);
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling twice; nulling the field drops the reference.
		if(bitmap1 != null && !bitmap1.isRecycled()){
			bitmap1.recycle();
			bitmap1 = null;
		}
		if(bitmap2 != null && !bitmap2.isRecycled()){
			bitmap2.recycle();
			bitmap2 = null;
		}
		// Asks the VM to collect garbage right after the bitmaps are released.
		System.gc();
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Coming from login, the main screen is started with logined=true before this screen
			// finishes; otherwise back just finishes. Either way the event still goes on to
			// super.onKeyDown.
			if(from != null && from.equals("login")){
				Intent intent = new Intent();
				intent.setClass(ActivityNumberManagerSetFuHaoType.this, ActivityMain.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("logined", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes a View, so its signature fits an XML onClick handler; it routes through the same back
	 * handling as the system back button.
	 */
	public void goBack(View v) {
		onBackPressed();
	}
	
	/**
	 * Each dialog shown replaces this field, and the dialog's button callbacks read it to dismiss
	 * that dialog.
	 */
	private DialogFactory singleBtnDialog = null;
}
