/*
 * Builds a focusable popup with a title, a name field, and OK and Cancel buttons. One click
 * listener is shared by both buttons and tells them apart by their tags "ok" and "cancel". The
 * constructor inflates and wires every view, then creates the PopupWindow, so show, hide and
 * isShow work right after construction. The public fields let callers read the name field and
 * change the buttons and title.
 */
package com.dorvonor.numberportable.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

public class PopupAddGroup {
	private PopupWindow menuPopUp;
	private LayoutInflater inflater;
	/**
	 * While false, show centers the popup. Only true selects bottom, horizontally centered
	 * placement.
	 */
	private boolean isBottomOrCenter = false;
	public EditText add_menber_name_edit;
	public Button cancel_btn;
	public Button ok_btn;
	public TextView titleTxtview;

	/**
	 * 构造函数，传递上下文对象、点击监听、标题和分组名
	 * 
	 * @param context
	 * @param listener
	 * @param title
	 * @param GroupName
	 */
	public PopupAddGroup(Context context, View.OnClickListener listener,
			String title,String GroupName) {

		inflater = LayoutInflater.from(context);

		View tView = inflater.inflate(R.layout.popup_add_group, null);

		add_menber_name_edit = (EditText) tView
				.findViewById(R.id.add_menber_name_edit);
		// The tag "addedit" lets code that gets the view identify the name field.
		add_menber_name_edit.setTag("addedit");
		// A null GroupName leaves the field empty with the layout's hint. A non-null name fills
		// the field and sets both text and hint to gray1.
		if(GroupName!=null)
		{
			add_menber_name_edit.setText(GroupName);
			add_menber_name_edit.setHintTextColor(context.getResources().getColor(R.color.gray1));
			add_menber_name_edit.setTextColor(context.getResources().getColor(R.color.gray1));
			
				
		}
		cancel_btn = (Button) tView.findViewById(R.id.cancel_btn);
		// Both buttons share the listener, so the tags set below are how it tells OK from Cancel.
		cancel_btn.setOnClickListener(listener);
		cancel_btn.setTag("cancel");

		ok_btn = (Button) tView.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(listener);
		ok_btn.setTag("ok");

		titleTxtview = (TextView) tView.findViewById(R.id.title_txtview);
		titleTxtview.setText(title);
		initPopWindow(tView);
	}

	/**
	 * 判断窗口是否被显示
	 * 
	 * @return
	 */
	public boolean isShow() {
		return menuPopUp.isShowing();
	}

	/**
	 * 隐藏窗口
	 * 
	 */
	public void hide() {
		if (menuPopUp.isShowing()) {
			menuPopUp.dismiss();
		}
	}

	/**
	 * 显示菜单
	 * 
	 * @param rootView
	 */
	public void show(View rootView) {
		// Does nothing if the popup is already showing, so repeated calls never show it twice.
		if (!menuPopUp.isShowing() && !isBottomOrCenter)
			menuPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		else if (!menuPopUp.isShowing() && isBottomOrCenter)
			menuPopUp.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 初始化菜单的属性
	 * 
	 * @param tView
	 */
	private void initPopWindow(View tView) {
		// The final true makes the window focusable, so the EditText can receive keyboard input.
		menuPopUp = new PopupWindow(tView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuPopUp.setFocusable(true);
		menuPopUp.setOutsideTouchable(true);
		// The key listener only gets events while the view can hold focus. It returns true only
		// after closing the popup on the menu key, so other keys such as back pass on.
		tView.setFocusableInTouchMode(true);
		tView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (menuPopUp.isShowing()) {
						menuPopUp.dismiss();
						res = true;
					}
				}
				return res;
			}
		});
	}

	/**
	 * Closes the popup on any touch and returns false, so the touch still goes on to other
	 * handlers.
	 */
	private class TosatTouchInterceptor implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			menuPopUp.dismiss();
			return false;
		}
	}

	/**
	 * Unlike hide, this calls dismiss without first checking isShowing.
	 */
	public void dismiss() {
		if (menuPopUp != null)
		{
			menuPopUp.dismiss();
		}
	}

}
