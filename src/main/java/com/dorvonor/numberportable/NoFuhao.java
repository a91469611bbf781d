/*
 * Shake-to-continue screen: while resumed it listens to the accelerometer, and a reading above 14
 * on any axis logs analytics event "100410", vibrates for 500 ms and opens ActivityFreeExperience
 * with "from" set to "yaoyiyao". The listener is registered in onResume and removed in onPause, so
 * readings arrive only while the screen is in front; onResume also logs page event "100409" and
 * the back button just finishes the activity.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.dorvonor.numberportable.utils.BuriedPoint;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class NoFuhao extends Activity implements SensorEventListener {

	private ImageButton BTN_goBack;
	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;

	protected void onResume() {
		BuriedPoint.getInstance().goToMaidian(this,"100409");
		MobclickAgent.onEvent(NoFuhao.this,"100409");
		// sensorManager is set in onCreate, which runs before the first onResume.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.yaoyiyao);
		BTN_goBack = (ImageButton) findViewById(R.id.btn_go_back);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		BTN_goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Gravity alone is about 9.8 m/s², so a resting device stays below 14; readings (2,
			// 15, 9) trigger because |15| > 14.
			if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
					.abs(values[2]) > 14)) {

				Log.e("ShakeLog", "摇一摇成功");
				BuriedPoint.getInstance().goToMaidian(this,"100410");
				MobclickAgent.onEvent(NoFuhao.this,"100410");

				vibrator.vibrate(500);
				// Each reading above the threshold starts its own activity launch.
				Intent intent = new Intent(this, ActivityFreeExperience.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "yaoyiyao");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

}
