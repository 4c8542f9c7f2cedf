/*
 * Binds a list of Workspace items to rows that show each item's cph, content and time, a line of
 * names parsed from the zan JSON array, and a nested list of comment lines parsed from the pin
 * JSON array. Rows are recycled through the ViewHold stored as the view's tag, so every text and
 * visibility is set again on each bind. Each nested list is given the outer RefreshListView and a
 * fresh ItemAdapter for that row. A button on each row opens a popup with two actions.
 */
package com.belriria.gpsmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Workspace;
import com.belriria.gpsmanager.util.ActionItem;
import com.belriria.gpsmanager.util.ItemAdapter;
import com.belriria.gpsmanager.util.ListViewRun;
import com.belriria.gpsmanager.util.RefreshListView;
import com.belriria.gpsmanager.util.TitlePopup;
import com.belriria.gpsmanager.util.Util;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing data read by position in getCount, getItem and getView; changes to it reach the rows
	 * only when they are bound again.
	 */
	List<Workspace> listMap;
	/**
	 * The comment lines of the row bound last; each row with comments gets a new list for its
	 * ItemAdapter.
	 */
	public ArrayList<String> listpin = new ArrayList<String>();
	/**
	 * Outer list handed to every nested comment list through setParentListView.
	 */
	private RefreshListView listView;

	public Adapter(RefreshListView listView, List<Workspace> listMap,
			Context context) {

		this.listMap = listMap;
		this.context = context;
		this.listView=listView;
	}

	public int getCount() {

		return listMap.size();
	}

	public Object getItem(int position) {

		return listMap.get(position);
	}

	/**
	 * The id is just the position, so it does not follow an item if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold holderView;
		// A new row inflates item_workspace without a parent and stores its ViewHold as the tag; a
		// recycled row reuses that tag and gets all fields overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_workspace,null);
			holderView = new ViewHold(convertView);
			convertView.setTag(holderView);

		} else {
			holderView = (ViewHold) convertView.getTag();
		}
		holderView.getYg_name().setText(listMap.get(position).getCph());
		holderView.getBfnr().setText(listMap.get(position).getContent());
		holderView.getTime().setText(listMap.get(position).getTime());
		listMap.get(position).getImg();
		// The top area is hidden only when both the zan and pin strings are exactly "[]"; if
		// either one holds entries, it is shown.
		if(listMap.get(position).getZan().equals("[]")&&listMap.get(position).getPin().equals("[]")){
			holderView.getTop().setVisibility(View.GONE);
		}else{
			holderView.getTop().setVisibility(View.VISIBLE);
		}
		if (!listMap.get(position).getZan().equals("[]")
				&& listMap.get(position).getZan() != null) {
			holderView.getLin().setVisibility(View.VISIBLE);
			try {
				JSONArray jsonarr = new JSONArray(listMap.get(position)
						.getZan());
				String zanname = "";
				// Each entry's pcph value is URL-decoded as UTF-8 and followed by " , ", so two
				// entries A and B show as "A , B , " with a trailing separator.
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					zanname = zanname
							+ URLDecoder.decode(jsonobj.getString("pcph"),
									"UTF-8") + " , ";
				}
				holderView.getZanname().setText(zanname);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holderView.getLin().setVisibility(View.GONE);
		}
		if (listMap.get(position).getPin().equals("[]")) {
			 holderView.getList().setVisibility(View.GONE);
		} else {
			 // Replacing the list instead of clearing it leaves the lists already given to earlier
			 // rows' ItemAdapters untouched.
			 listpin = new ArrayList<String>();
			 holderView.getList().setVisibility(View.VISIBLE);
			try {
				JSONArray jsonarr = new JSONArray(listMap.get(position)
						.getPin());
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					String pinname = URLDecoder.decode(
							jsonobj.getString("ccph"), "UTF-8");
					String pincontent = URLDecoder.decode(
							jsonobj.getString("ccontent"), "utf-8");
					// Each comment line is ccph and ccontent, both URL-decoded, joined by a colon,
					// for example "X:hello".
					listpin.add((pinname + ":" + pincontent));
				}
				holderView.getList().setParentListView(listView);
				holderView.getList().setMaxHeight(100000);
				holderView.getList().setAdapter(new ItemAdapter(listpin, context));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		  // The button carries its row position as a tag; the listener below also captures
		  // position directly.
		  holderView.getBtn1().setTag(position);  
	    	holderView.getBtn1().setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	                 
	        		// The popup is 165 by 40 dp, converted to pixels by Util.dip2px, and a new one
	        		// is built on every click.
	        		final TitlePopup titlePopup = new TitlePopup(context,
	        				Util.dip2px(context, 165), Util.dip2px(context, 40));
	        		titlePopup.addAction(new ActionItem(context, "\u8d5e",
	        				R.drawable.circle_praise));
	        		titlePopup.addAction(new ActionItem(context, "\u8bc4\u8bba",
	        				R.drawable.circle_comment));
	        		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

	        			@Override
	        			public void onItemClick(ActionItem item, int position) {
	        				switch (position) {
	        				default:
	        					break;
	        				}
	        			}
	        		});
	        		titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
	        		titlePopup.show(v); 
	            }  
	        });
		return convertView;
	}

	/**
	 * Keeps the row's root view; each getter looks its child up by id on every call and stores it
	 * in its field before returning it.
	 */
	class ViewHold {
		private View baseview;
		private ImageView tp;
		private ImageView btn1;
		private TextView yg_name;
		private TextView bfnr;
		private TextView time;
		private TextView top_layout;
		public TextView zanname;
		public LinearLayout lin;
		public ListViewRun pin;
		public TextView getTop() {
			top_layout = (TextView) baseview.findViewById(R.id.top_layout);
			return top_layout;
		}

		public LinearLayout getLin() {
			lin = (LinearLayout) baseview.findViewById(R.id.zan);
			return lin;
		}

		public TextView getZanname() {
			zanname = (TextView) baseview.findViewById(R.id.zanname);
			return zanname;
		}

		public ViewHold(View view) {
			this.baseview = view;
		}

		public ImageView getBtn1() {
			btn1 = (ImageView) baseview.findViewById(R.id.button1);
			return btn1;
		}
		
		
		public TextView getYg_name() {
			yg_name = (TextView) baseview.findViewById(R.id.yg_name);
			return yg_name;
		}

		public TextView getBfnr() {
			bfnr = (TextView) baseview.findViewById(R.id.bfnr);
			return bfnr;
		}

		public ImageView getTp() {
			tp = (ImageView) baseview.findViewById(R.id.tp);
			return tp;
		}

		public TextView getTime() {
			time = (TextView) baseview.findViewById(R.id.time);
			return time;
		}
		public  ListViewRun getList() {
			pin = (ListViewRun) baseview.findViewById(R.id.MyListView2);
			return pin;
		}
	}

}
