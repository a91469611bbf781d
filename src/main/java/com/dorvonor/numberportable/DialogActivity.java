/*
 * Shows a prompt dialog built by DialogFactory over an activity with no layout of its own. "Go
 * try" dismisses the dialog and opens ActivityMain with extra index 3, and "Not interested" only
 * closes the screen. The "don't show again" checkbox saves its state through
 * GuideProvider.saveHasSetOffOn. Analytics pause and resume calls are paired in onResume and
 * onPause, and the back key simply finishes.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DialogFactory factory = new DialogFactory();
        View.OnClickListener clickListenerConfirm = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so it is not left attached to an
                // activity that is going away.
                factory.dismissDialog();
                Intent intent = new Intent(DialogActivity.this, ActivityMain.class);
                intent.putExtra("index", 3);
                startActivity(intent);
                finish();
                // Called after finish() so the slide animations apply to this activity's exit
                // transition.
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        };

        View.OnClickListener clickListenerCancel = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                factory.dismissDialog();
                finish();
            }
        };
        CompoundButton.OnCheckedChangeListener imgSetSelectCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Saved on every toggle, so the last checked state before leaving is the one
                // stored.
                GuideProvider.saveHasSetOffOn(DialogActivity.this, arg1);
            }
        };

        factory.getDialog(this, "试试副号开关机",
                "不想收到副号骚扰电话？试试副号\"拒绝来电\"。电话打不通，您还可以正常打出电话，神奇吧！", false, "不再显示", "去试试", "没兴趣", clickListenerConfirm, clickListenerCancel, imgSetSelectCheckedChangeListener);
        // Reports the app start to the push SDK each time this activity is created.
        PushAgent.getInstance(this).onAppStart();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back finishes the activity directly and returns true, so the event is consumed and
        // super.onKeyDown is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

}
