/*
 * Offers two choices for getting a vice number: bind an existing number or apply for a new one,
 * each opening its own screen.
 */
package com.dorvonor.numberportable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ActivityTransactVice extends ActivityBase implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.layout_transact_vice);
		Button btnBingding = (Button) findViewById(R.id.btnBingding);
		Button btnApply = (Button) findViewById(R.id.btnApply);
		
		btnBingding.setOnClickListener(this);
		btnApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Either button starts its screen and then finishes this one, so going back from there
		// skips this choice screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnBingding:
			intent.setClass(this, ActivityBindingNumber.class);
			startActivity(intent);	
			finish();
			break;
		case R.id.btnApply:
			intent.setClass(this, ActivityApplyVice.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
}
