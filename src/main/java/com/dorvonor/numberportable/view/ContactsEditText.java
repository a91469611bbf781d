/*
 * Shows chosen message recipients as chip images inside an editable field, each contact stored as
 * its name followed by SPAN_END_STRING, with one ImageSpan covering both. Three structures stay in
 * step: choosedContacts keeps order, imageSpanMap caches each contact's span, and spanPosInfoList
 * holds each chip's line and cumulative right edge. A tap near a chip's right edge removes that
 * contact and rebuilds every chip, Enter turns typed digits into a chip, and Delete after a chip
 * drops the last entries. The touch listener must record the tap position before the click
 * listener reads it.
 */
package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.DensityUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsEditText extends EditText{
	private ArrayList<MyContact> choosedContacts = new ArrayList<MyContact>();
	private HashMap<MyContact, ImageSpan> imageSpanMap = new HashMap<MyContact, ImageSpan>();
	private ArrayList<SpanPosInfo> spanPosInfoList = new ArrayList<SpanPosInfo>();
	private final static int ID_COPY= android.R.id.copy;
    private final static int ID_PASTE=  android.R.id.paste;
    private final static int ID_CUT = android.R.id.cut;
    private final static int ID_SELECT_ALL = android.R.id.selectAll;
    private final static int ID_SWITCH_INPUT_METHOD =  android.R.id.switchInputMethod;
    private final static int ID_ADD_TO_DICTIONARY= android.R.id.addToDictionary;
    private final static int ID_COPY_URL=  android.R.id.copyUrl;
    private final static int ID_START_SELECTING_TEXT = android.R.id.startSelectingText;
    private Context context;
    private final static String regex = "^[0-9]+$";
    private Paint paint = new Paint();
    public static final int SCROLL_POSTION = 0;
    float displayNameSize;
    float spanHeight;
	Bitmap bitmap;
	Bitmap bitmap2;
	Bitmap bitmap3;
	Bitmap deletedBitmapNormal;
	NinePatchDrawable npDrawable;
	NinePatchDrawable npDrawable2;
	NinePatchDrawable npDrawable3;
	float maxWidth;
	float textStartPos ;
	int rPadding;
	float deletedValidRegion;
	public static final String SPAN_END_STRING="!@*&";
	private int scrollX;
	private int scrollY;
	private float touchX;
	private float touchY;
	/**
	 * Created with the default constructor, so it runs on the creating thread's looper; a scroll
	 * request is handled after the current call returns and restores the scroll offsets saved by
	 * the click listener.
	 */
	private Handler scrollHandler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ContactsEditText.SCROLL_POSTION:
			ContactsEditText.this.scrollTo(scrollX, scrollY);
			break;
		}
	}};
	
	/**
	 * Only the click listener clears this; while false, appending contacts restores the saved
	 * scroll offsets instead of leaving the view at its end.
	 */
	private boolean isScrollToBottom = true;
	public ContactsEditText(Context context) {
		super(context);
		this.context = context;
		this.init();
		this.initChoosedContactSpanBG();
	}


	public ContactsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
		this.initChoosedContactSpanBG();
	}

	
	/**
	 * One entry per chip, in append order: the layout line it ended on and the x position of its
	 * right edge, summed over earlier chips on that line.
	 */
	static class SpanPosInfo{
		private int line;
		private float width;
		private MyContact contact;
		
		
		public SpanPosInfo(int line, float width, MyContact contact) {
			super();
			this.line = line;
			this.width = width;
			this.contact = contact;
		}


		@Override
		public String toString() {
			return "SpanPosInfo [line=" + line + ", width=" + width + ", contact="
					+ contact + "]";
		}
	}
	
	//初始化
	private void init(){
		displayNameSize= getTextSize();
		spanHeight=context.getResources().getDimension(R.dimen.sms_receiver_height);
		maxWidth= DensityUtil.dpTopx(context, 200);
		rPadding= DensityUtil.dpTopx(context, 35);
		textStartPos=DensityUtil.dpTopx(context, 6);
		this.setOnTouchListener(new ContactsTouchListener());
		this.setOnKeyListener(new ContactsOnKeyListener());
		this.setOnClickListener(new ContactsOnClickListener());
		this.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL );
	}

	public ArrayList<MyContact> getChoosedContacts() {
		return choosedContacts;
	}
	
	//追加选中联系人
	public void appendChoosedContacts(ArrayList<MyContact> choosedContacts) {
		//过滤重复选择的联系人
		Iterator<MyContact> iterator = choosedContacts.iterator();
		while(iterator.hasNext()){
			MyContact myContact = iterator.next();
			if (this.choosedContacts.contains(myContact)) {
				iterator.remove();
			}
		}
		
		//追加联系人之前去掉最后一个联系人之后输入的文字
		String content = getText().toString();
		int pos = content.lastIndexOf(SPAN_END_STRING);
		if(pos!=-1){
			getText().delete(pos+SPAN_END_STRING.length(), content.length());
		}else{
			setText("");
		}
		
		for(int i=0;i<choosedContacts.size();i++){
			
			MyContact contact = choosedContacts.get(i);
			this.choosedContacts.add(contact);
			//追加之前,获取当前光标的所在行
			int firstLine = this.getLayout().getLineForOffset(this.getSelectionStart());
			Object[] results = createSpannableString(contact);
			SpannableString spannableString = (SpannableString) results[0];
			ImageSpan span = (ImageSpan) results[1];
			float width = (Float) results[2];
			append(spannableString);
			
			this.setSelection(getText().length());
			int secondLine = this.getLayout().getLineForOffset(this.getSelectionStart());
			if(firstLine==secondLine){
				if(spanPosInfoList.size()>=1){
					SpanPosInfo temp = spanPosInfoList.get(spanPosInfoList.size()-1);
					SpanPosInfo spInfo = new SpanPosInfo(secondLine, temp.width+width, contact);
					spanPosInfoList.add(spInfo);
				}else{
					SpanPosInfo spInfo = new SpanPosInfo(secondLine, width, contact);
					spanPosInfoList.add(spInfo);
				}
			}else{
				SpanPosInfo spInfo = new SpanPosInfo(secondLine, width, contact);
				spanPosInfoList.add(spInfo);
			}
			imageSpanMap.put(contact, span);
		}
		
		this.setSelection(this.getText().length());
		if(!isScrollToBottom)
			scrollHandler.sendEmptyMessage(SCROLL_POSTION);
	}

	//删除选中联系人
	public void removeChoosedContacts(ArrayList<MyContact> choosedContacts) {
		for(int i=0;i<choosedContacts.size();i++){
			MyContact deletedContact = choosedContacts.get(i);
			this.choosedContacts.remove(deletedContact);
			imageSpanMap.remove(deletedContact);
		}
		setText("");
		setSelection(getText().length());
		spanPosInfoList.clear();
		ArrayList<MyContact> temp = (ArrayList<MyContact>) this.choosedContacts.clone();
		this.choosedContacts.clear();
		appendChoosedContacts(temp);
	}
	
	//通过MyContact查询对应的span对象
	public ImageSpan findImageSpanByContact(MyContact contact){
		return imageSpanMap.get(contact);
	}
	
	//初始化背景
	private void initChoosedContactSpanBG(){
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_con);
		bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.green_con);
		bitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.gray_con);
		byte[] chunk = null, chunk2 = null, chunk3 = null;
		if(bitmap!=null){
			chunk = bitmap.getNinePatchChunk();
		}
		if(bitmap2!=null){
			chunk2 = bitmap2.getNinePatchChunk();
		}
		if(bitmap3!=null){
			chunk3 = bitmap3.getNinePatchChunk();
		}
        npDrawable = new NinePatchDrawable(bitmap,chunk, new Rect(), null);
		npDrawable2 =new NinePatchDrawable(bitmap2,chunk2, new Rect(), null);
		npDrawable3 = new NinePatchDrawable(bitmap3,chunk3, new Rect(), null);
		deletedBitmapNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.news_contact_delete);
		if(deletedBitmapNormal!=null){
			deletedValidRegion =  deletedBitmapNormal.getWidth()*1.5f;
		}
	}
	
	/**
	 * Returns {SpannableString, ImageSpan, Float width}. The width is the name's text width plus
	 * rPadding, capped at maxWidth; a cached span skips the database lookup and drawing.
	 */
	private Object[] createSpannableString(MyContact contact) {
			//以显示的名字和号码创建bitmap并设置给SpannableString对象
			Paint paint = this.paint;
			paint.setTextSize(displayNameSize);
			float width = paint.measureText(contact.name)+ rPadding;
			boolean isIllipsize = false;
			if (width > maxWidth) {
				width = maxWidth;
				isIllipsize = true;
			}
			
			ImageSpan imageSapn = findImageSpanByContact(contact);
			if(imageSapn==null){
				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(context);
				List<FuHaoBean> fuHaoBeans= fuHaoDBContentResolver.queryFuHaoByContactNumber(contact.number);
				// The calling ID comes from the first matching record for the number, parsed as an
				// int; with no record it stays -1 and selects the last background.
				int callingID = -1;
				if(fuHaoBeans.size()>0)
					callingID = Integer.parseInt(fuHaoBeans.get(0).getCallingId());
				Bitmap bgBitmap = Bitmap.createBitmap((int)width, (int)spanHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas2 = new Canvas(bgBitmap);
				if(callingID == 1){
					npDrawable2.setBounds(0, 0, (int) width, (int) spanHeight);
					npDrawable2.draw(canvas2);
				}else if(callingID == 2){
					npDrawable2.setBounds(0, 0, (int) width, (int) spanHeight);
					npDrawable2.draw(canvas2);
					
				}else if(callingID == 3){
					npDrawable2.setBounds(0, 0, (int) width, (int) spanHeight);
					npDrawable2.draw(canvas2);
					
				}else if(callingID==0){
					npDrawable.setBounds(0, 0, (int) width, (int) spanHeight);
					npDrawable.draw(canvas2);
				}else {
					npDrawable3.setBounds(0, 0, (int) width, (int) spanHeight);
					npDrawable3.draw(canvas2);
				}
				//画出人名
				paint.setAntiAlias(true);
				paint.setTextSize(displayNameSize);
				paint.setStrokeWidth(1);
				paint.setColor(Color.argb(255, 59, 59, 59)); // 深灰色
				// When the name was capped, it is cut at the first prefix wider than the space
				// left after padding and "...", and the reported width is remeasured from the
				// shortened string.
				if(isIllipsize){
					String str = contact.name;
					int length = str.length();
					
					String dots = "...";
					float dotsWidth = paint.measureText(dots);
					float strMaxWidth = maxWidth - rPadding - dotsWidth;
					int endPos = -1;
					for(int i=1;i<=length;i++){
						if(paint.measureText(str.substring(0, i))>strMaxWidth){
							endPos = i;
							break;
						}
					}
					str=str.substring(0, endPos)+dots;
					canvas2.drawText(str, textStartPos, spanHeight/1.5f, paint);
					width = paint.measureText(str) + rPadding;
				}else{
					canvas2.drawText(contact.name, textStartPos, spanHeight/1.5f, paint);
				}
				
				BitmapDrawable bd = new BitmapDrawable(this.getResources(),bgBitmap);
		        bd.setBounds(6, 0, bd.getIntrinsicWidth(),bd.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(bd,ImageSpan.ALIGN_BASELINE);
				// The span covers the name and the marker together, so the marker is hidden behind
				// the image and later lookups can find chip boundaries with lastIndexOf.
				SpannableString spannableString = new SpannableString(contact.name+SPAN_END_STRING);
				spannableString.setSpan(span, 0, (contact.name+SPAN_END_STRING).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Object[] os = {spannableString, span, width};
				return os;
			}else{
				SpannableString spannableString = new SpannableString(contact.name+SPAN_END_STRING);
				spannableString.setSpan(imageSapn, 0, (contact.name+SPAN_END_STRING).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Object[] os = {spannableString, imageSapn, width};
				return os;
			}
		}
		
		class ContactsTouchListener implements View.OnTouchListener{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down position is kept; the click listener compares touchX with chip
				// edges.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();
					break;
				}
				return false;
			}
			
		}
		
		class ContactsOnKeyListener implements View.OnKeyListener{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					// Spaces are swallowed; Enter converts trailing digits into a chip.
					if(keyCode==KeyEvent.KEYCODE_SPACE){
						return true;
					}
					else if(keyCode==KeyEvent.KEYCODE_ENTER){
						changeTextToSpan();
						return true;
					}
					else if(keyCode==KeyEvent.KEYCODE_DEL){
						ContactsEditText et = ContactsEditText.this;

						String content = et.getText().toString();
						
						int length = content.length();
						String s;
						// Text shorter than the marker makes substring throw, which falls through
						// to normal deletion.
						try {
							 s = content.substring(length-SPAN_END_STRING.length(), length);
						} catch (Exception e) {
							return false;
						}
						// When the text ends with a marker, the last chip's records are dropped,
						// and false is still returned so the editor performs its own deletion.
						if(s.equals(SPAN_END_STRING)){
							if(spanPosInfoList.size()-1>=0){
								SpanPosInfo spanPosInfo = spanPosInfoList.remove(spanPosInfoList.size()-1);
								imageSpanMap.remove(spanPosInfo.contact);
								choosedContacts.remove(choosedContacts.size()-1);
							}
							return false;
						}
					}
				}
				return false;
			}
			
		}
		
		class ContactsOnClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				isScrollToBottom = false;
				ContactsEditText et = ContactsEditText.this;
				int line = et.getLayout().getLineForOffset(et.getSelectionStart());
				//保存当前滚动条的位置
				scrollX = et.getScrollX();
				scrollY = et.getScrollY();
				ArrayList<MyContact> contactsList = new ArrayList<MyContact>();
				//计算是否到了删除的位置
				for (SpanPosInfo spanPosInfo : spanPosInfoList) {
					int tempLine = spanPosInfo.line;
					//计算是否点击到了有效的删除图片区域
					if(line==tempLine && touchX<(spanPosInfo.width+deletedValidRegion) && touchX>(spanPosInfo.width-deletedValidRegion)){
						contactsList.add(spanPosInfo.contact);
						break;
					}
				}
			
				if(contactsList.size()>0){
					removeChoosedContacts(contactsList);
				}
				et.setSelection(et.getText().length());
			}
			
		}
		
		public void setScrollToBottom(boolean isScrollToBottom) {
			this.isScrollToBottom = isScrollToBottom;
		}
		
		/**
		 * Clears positions and the contact list; imageSpanMap is left as is.
		 */
		public void clearData(){
			spanPosInfoList.clear();
			choosedContacts.clear();
		}

		@Override
		public boolean onTextContextMenuItem(int id) {
	        // When focused the range is the selection, ordered and clamped at zero; otherwise it
	        // is the whole text.
	        boolean consumed = true;
	        int min = 0;
	        CharSequence mText = this.getEditableText();
	        int max = mText.length();
	        if (isFocused()) {
	            final int selStart = getSelectionStart();
	            final int selEnd = getSelectionEnd();

	            min = Math.max(0, Math.min(selStart, selEnd));
	            max = Math.max(0, Math.max(selStart, selEnd));
	        }
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			switch (id) {
			case ID_CUT:
				   // The clipboard receives the full text with markers stripped, not only the
				   // selection.
				   clip.setText(getText().toString().replace(SPAN_END_STRING, ""));
	               // True when the cut starts at or after the end of the last marker, so only
	               // typed text is removed; in "Ann!@*&12" that boundary is 7. Otherwise chip
	               // records are cleared.
	               boolean onlyTypedText = min >= mText.toString().lastIndexOf(SPAN_END_STRING) + SPAN_END_STRING.length();
	               ((Editable) mText).delete(min, max);
	               stopTextSelectionMode();
	               if (!onlyTypedText) {
	                   clearData();
	               }
				break;
			case ID_COPY:
				clip.setText(getText().toString().replace(SPAN_END_STRING, ""));
				stopTextSelectionMode();
				break;
			default:
				consumed = super.onTextContextMenuItem(id);
				break;
			}
			
	        return consumed;
		}//onTextContextMenuItem
		
		
		/**
		 * Calls TextView's private stopTextSelectionMode through reflection; any failure is
		 * printed and ignored.
		 */
		private void stopTextSelectionMode() {
		    try {
		        Method m = TextView.class.getDeclaredMethod("stopTextSelectionMode");
		        m.setAccessible(true);
		        m.invoke(this);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		//检查是否有输入的数字变成span
		public void changeTextToSpan(){
			String content = getText().toString();
			int length = content.length();
			setSelection(length);
			int lastIndex = content.lastIndexOf(SPAN_END_STRING);
			
			String lastContent;
			if (lastIndex==-1) {
				lastContent = getText().toString().trim(); 
			}else{
				lastContent = content.substring(lastIndex+SPAN_END_STRING.length(), length).trim();
			}
			//如果大于0,说明已经输入了收件人
			if(lastContent.length()>0){
				Matcher m = pattern.matcher(lastContent);
				if(m.find()){
					String number = m.group();
					if (lastIndex==-1) {
						getText().delete(0, length);
					}else{
						getText().delete(lastIndex+SPAN_END_STRING.length(), length);
					}
					ArrayList<MyContact> choosedContacts = new ArrayList<MyContact>();
					MyContact contact = new MyContact(number, number);
					choosedContacts.add(contact);
					appendChoosedContacts(choosedContacts);
				}else{
					//插入的人名不合法
					if (lastIndex==-1) {
						setText("");
					}else{
						getText().delete(lastIndex+SPAN_END_STRING.length(), length);
					}
				}
				
			}
		}
		/**
		 * As an instance field initializer this runs before the constructor body, so the pattern
		 * exists before any listener can call changeTextToSpan.
		 */
		private Pattern pattern =Pattern.compile(regex);
	
	/**
	 * Equality and hashing use only name and the number normalised by ContactUtil.getNumber; id is
	 * ignored, so duplicate filtering and span caching treat same name and number as one contact.
	 */
	public static class MyContact implements Serializable{
		public int id;
		public String name;
		public String number;
		
		public MyContact(int id, String name, String number) {
			this.id = id;
			this.name = name;
			this.number = ContactUtil.getNumber(number);
		}

		public MyContact(String name, String number) {
			this.name = name;
			this.number = ContactUtil.getNumber(number);
		}
		
		

		public String getName() {
			return name;
		}


		public String getNumber() {
			return number;
		}

		@Override
		public String toString() {
			return "MyContact [id= " + id + ",name=" + name + ", number=" + number
					+ "]";
		}



		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((number == null) ? 0 : number.hashCode());
			return result;
		}



		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MyContact other = (MyContact) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (number == null) {
				if (other.number != null)
					return false;
			} else if (!number.equals(other.number))
				return false;
			return true;
		}
		
		
	}
}
