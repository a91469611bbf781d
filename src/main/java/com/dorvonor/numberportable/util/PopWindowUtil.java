/*
 * Builds a centred, focusable notice popup from the notice_popwindow layout, with a status line
 * and up to two message lines. The constructor prepares the window and showPopWindow displays it
 * over a given view. hiddenPopWindow dismisses the window and drops it, so an instance cannot be
 * shown again after it is hidden.
 */
package com.dorvonor.numberportable.util;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

public class PopWindowUtil {
    private PopupWindow menuPopUp;
    private LayoutInflater inflater;

    /**
     * PopWindow初始化方法
     */
    public PopWindowUtil(Context contxt, String notic_status, String msg_1, String msg_2) {
        try {
            inflater = LayoutInflater.from(contxt);
            View view = inflater.inflate(R.layout.notice_popwindow, null);
            TextView txtView_status = (TextView) view.findViewById(R.id.notice_opowindow_status);
            TextView txtView_msg1 = (TextView) view.findViewById(R.id.notice_opowindow_msg_1);
            TextView txtView_msg2 = (TextView) view.findViewById(R.id.notice_opowindow_msg_2);
            txtView_status.setText(notic_status);
            txtView_msg1.setText(msg_1);
            txtView_msg2.setText(msg_2);
            // A null or empty message hides its line with GONE, so the line takes no space in the
            // layout.
            if (("").equals(msg_1) || msg_1 == null) {
                txtView_msg1.setVisibility(View.GONE);
            }
            if (("").equals(msg_2) || msg_2 == null) {
                txtView_msg2.setVisibility(View.GONE);
            }

            // The last argument makes the window focusable, which lets the key listener below
            // receive key events.
            menuPopUp = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopUp.setOutsideTouchable(false);//触碰边框是否会消失

            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning true marks every key event on the content view as consumed.
                    return true;
                }
            });
        } catch (Exception e) {
            Debug.e(e);
        }
    }

    /**
     * 显示PopWindow方法
     */
    public void showPopWindow(View view) {
        // Requires a window built by the constructor and not yet hidden, because hiddenPopWindow
        // sets this field to null.
        if (!menuPopUp.isShowing()) {
            menuPopUp.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 隐藏PopWindow方法
     */
    public void hiddenPopWindow() {
        if (menuPopUp != null && menuPopUp.isShowing()) {
            menuPopUp.dismiss();
            menuPopUp = null;
        }
    }
}
