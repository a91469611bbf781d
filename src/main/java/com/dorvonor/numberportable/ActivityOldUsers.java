/*
 * Lets an existing user choose a virtual or an entity vice number, or go back. Both choices first
 * run the same gate: fewer than three valid vice numbers, then a network connection. The entity
 * choice then opens the binding screen. The virtual choice checks whether a main number is stored
 * and goes to phone-number checking when it is missing, or to the free-experience screen when it
 * is present. The "from" extra is passed on only when it equals "login".
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 老用户选择代表拥有虚拟副号和实体副号
 */
public class ActivityOldUsers extends Activity implements OnClickListener {
    private ImageButton mGoBackBtn;
    private Button mVirtualBtn, mEntityBtn;
    
    /**
     * Read in init; null when the intent has no "from" extra.
     */
    private String from = null;


    /**
     * Must run after setContentView, because findViewById looks up views in the layout set there.
     */
    private void init() {
        mGoBackBtn = (ImageButton) findViewById(R.id.btn_go_back);
        mVirtualBtn = (Button) findViewById(R.id.virtual_number);
        mEntityBtn = (Button) findViewById(R.id.entity_number);

        mGoBackBtn.setOnClickListener(this);
        mEntityBtn.setOnClickListener(this);
        mVirtualBtn.setOnClickListener(this);
        
        from = getIntent().getStringExtra("from");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_old_users);
        init();
        super.onCreate(savedInstanceState);
        
        PushAgent.getInstance(this).onAppStart();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so one listener serves the back, virtual and entity buttons.
        switch (v.getId()) {
        case R.id.btn_go_back://返回
        	finish();//结束当前 Activity
            break;
        case R.id.virtual_number://虚拟副号
        	applyViceNumber();
            break;
        case R.id.entity_number:// 实体副号 
        	bindingViceNumber();
            break;
        default:
            break;
        }
    }
    
    /**
     * Replaced on each dialog shown; the dialog's button callbacks read it to dismiss that dialog.
     */
    private DialogFactory singleBtnDialog = null;

    /** 判断用户当前绑定号码是否不符合申请副号条件 **/
	private void applyViceNumber(){
		// 判断目前已添加的副号个数
		if (ViceNumberProvider.getValidViceNumberCount(ActivityOldUsers.this) >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(ActivityOldUsers.this, "提示", getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT), "我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleBtnDialog != null) {
						singleBtnDialog.dismissDialog();
					}
					finish();
				}
			});

		} else if (!NetUtil.checkNetStatus(ActivityOldUsers.this)) {// 网络未连接
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(ActivityOldUsers.this,
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content),
					getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							// 网络设置
							NetUtil.goToNetSetting(ActivityOldUsers.this);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
						}
					});
		}else {
			// 查询主号
			String mainNumber = SettingUtil.getMainNumber(ActivityOldUsers.this);
			// 检查是否有主号
			if(mainNumber == null || mainNumber.equals("")){
				// 未设置主号
				Intent intent = new Intent();
				intent.setClass(ActivityOldUsers.this, ActivityCheckPhoneNumber.class);
				if(from != null && from.equals("login")){
					Bundle bundle = new Bundle();
					bundle.putString("from", "login");
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}else{

				// A main number is present, so the free-experience screen opens, with "from"
				// forwarded only when it is "login".
				Intent intent = new Intent(ActivityOldUsers.this, ActivityFreeExperience.class);
				if(from != null && from.equals("login")){
					Bundle bundle = new Bundle();
					bundle.putString("from", "login");
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		}
	}
	/**
	 * 绑定实体副号
	 */
	private void bindingViceNumber(){
		// 判断目前已添加的副号个数
		if (ViceNumberProvider.getValidViceNumberCount(ActivityOldUsers.this) >= 3) {
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(ActivityOldUsers.this, "提示", getResources()
					.getString(R.string.choosenumber_notice_FULL_TEXT), "我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleBtnDialog != null) {
						singleBtnDialog.dismissDialog();
					}
					finish();
				}
			});

		} else if (!NetUtil.checkNetStatus(ActivityOldUsers.this)) {// 网络未连接
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(ActivityOldUsers.this,
					getResources().getString(R.string.net_title),
					getResources().getString(R.string.net_content),
					getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							// 网络设置
							NetUtil.goToNetSetting(ActivityOldUsers.this);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
						}
					});
		}else{
			// Opens the entity binding screen, adding the "from" bundle only for "login".
			Intent intent = new Intent(ActivityOldUsers.this, ActivityBindingEntity.class);
			if(from != null && from.equals("login")){
				Bundle bundle = new Bundle();
				bundle.putString("from", "login");
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
		
	}

}
