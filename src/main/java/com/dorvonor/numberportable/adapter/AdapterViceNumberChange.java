/*
 * Renders the number picker list: each ViceNumberInfo becomes a row whose name, number, status
 * icon, divider and selection marker come from its fields and from selecteCallingID. update swaps
 * the data without redrawing, and updateAndNotify swaps it and redraws. setSelectedCallingID also
 * does not redraw, so a notify is needed before either silent setter takes visible effect.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterViceNumberChange extends BaseAdapter {

	private LayoutInflater inflater;
	private static final int H_SHOW_GUIDE_CLOSE = 4; 
	private List<ViceNumberInfo> list = new ArrayList<ViceNumberInfo>();
	private Context context;
	// 当前选中号码的 CallingID
	private String selecteCallingID="0";
	private Handler handler;

	public AdapterViceNumberChange(Context context, List<ViceNumberInfo> list, Handler handler) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context=context;
		this.handler=handler;
	}

	public String getSelecteCallingID() {
		return selecteCallingID;
	}

	public void updateAndNotify(List<ViceNumberInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void update(List<ViceNumberInfo> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViceNumberInfo vn = list.get(pos);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_main_numberchoose, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtNumber=(TextView) convertView.findViewById(R.id.txtNumber);
			holder.line=(TextView) convertView.findViewById(R.id.txtLine);
			holder.imgState=(ImageView) convertView.findViewById(R.id.imgState);
			holder.imgLine=(ImageView) convertView.findViewById(R.id.imgLine);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// An entry with an empty Number and CallingID "0" shows only its NickName. Every other
		// entry shows Number as the title and NickName as the secondary text.
		if(vn.Number.equals("") && vn.CallingID.equals("0")){
			holder.txtName.setText(vn.NickName);
			holder.txtNumber.setText("");
		}else{
			
			holder.txtName.setText(vn.Number);
			holder.txtNumber.setText(vn.NickName);
		}
		// The state icon shows only when Status is false and CallingID is not "0".
		if(vn.Status || vn.CallingID.equals("0")){
			holder.imgState.setVisibility(View.GONE);
		}else{
			holder.imgState.setVisibility(View.VISIBLE);
		}
		
		// Every row but the last gets a divider: with three entries, positions 0 and 1 show it and
		// 2 hides it.
		if(list.size() > 0 && pos < list.size()-1){
			holder.imgLine.setVisibility(View.VISIBLE);
		}else{
			holder.imgLine.setVisibility(View.GONE);
		}
		
		// Only the selected row shows the marker line, and its secondary text appears only when
		// the display-number-on-title setting is on. Unselected rows always hide both.
		if(selecteCallingID.equals(vn.CallingID)){
			holder.line.setVisibility(View.VISIBLE);
			if(SettingUtil.getDisplayNumberOnTitle(context)){
				holder.txtNumber.setVisibility(View.VISIBLE);
			}else{
				holder.txtNumber.setVisibility(View.GONE);
			}
		}else{
			holder.line.setVisibility(View.GONE);
			holder.txtNumber.setVisibility(View.GONE);
		}
		
		return convertView;

	}

	public void setSelectedCallingID(String callingID){
		this.selecteCallingID = callingID;
	}


	public final class Holder {
		public TextView txtName;
		public TextView txtNumber;
		public TextView line;
		public ImageView imgState;
		public ImageView imgLine;
	}
}
