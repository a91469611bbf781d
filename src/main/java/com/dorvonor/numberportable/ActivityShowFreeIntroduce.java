/*
 * Shows an introduction screen for free incoming-call reminders, with a back button and a text
 * toggle that expands or collapses an extra section. Each tap flips the section's visibility and
 * sets the toggle's text, underlined, to the label for the next action.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 来电免费提醒说明界面
 * 
 * 
 */
public class ActivityShowFreeIntroduce extends Activity {

	private ImageButton goBack =null;
	private TextView showDail_txt;
	/**
	 * Section hidden or shown by tapping the toggle text.
	 */
	private RelativeLayout goneContent;
	private ImageView arrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_show_free_introduce);
		
		showDail_txt = (TextView) findViewById(R.id.showDail_txt);
		goneContent = (RelativeLayout) findViewById(R.id.goneContent);
		arrow = (ImageView) findViewById(R.id.showDail_img);
		goBack = (ImageButton) findViewById(R.id.btn_goback);
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showDail_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// isShown also checks the parent views, so the toggle follows what is actually
				// visible on screen.
				if(goneContent.isShown()){
					goneContent.setVisibility(View.GONE);
					// Collapsed, so the label now offers to expand the introduction; the other
					// branch offers to collapse it.
					underline(showDail_txt, "展开介绍");
				}else{
					goneContent.setVisibility(View.VISIBLE);
					underline(showDail_txt, "收起介绍");
				}
			}
		});
		
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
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
	     * 文本设置下划线
	     */
		public void underline(TextView textView,String content){
			SpannableStringBuilder spannable = new SpannableStringBuilder(content);
			CharacterStyle span = new UnderlineSpan();
			spannable.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);
		}

	}
