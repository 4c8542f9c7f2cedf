/*
 * Shows vehicle groups and their vehicles in a drawer list, and their last positions as markers on
 * an AMap map. onActivityCreated sets up the map and starts a thread that sends the selectVehicles
 * request; the reply reaches message_handler, which fills the group and vehicle arrays, lists the
 * groups and starts one position request for each of up to five vehicles. Each position reply
 * comes back through the handler to initaddress, which adds a marker, fills or clears the info
 * text views and fits the camera to the positions kept so far. Picking a group lists its vehicles,
 * and picking a vehicle fetches its position the same way.
 */
package com.belriria.gpsmanage.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.adapter.YgAdapter;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.ToastUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AMap.OnMarkerClickListener,
		AMap.OnMapLoadedListener, View.OnClickListener, AMap.OnInfoWindowClickListener {
	YgAdapter adapter;
	private MapView mMapView;
	private AMap mAMap;
	/**
	 * bumen holds group names, yuangong each vehicle's cph, yuangongwz each vehicle's ipaddress
	 * (sent as vehip in the position request) and bumenrs the vehicle count per group; the
	 * two-level arrays are indexed [group][vehicle].
	 */
	private String[] bumen;
	private String[][] yuangong;
	private String[][] yuangongwz;
	private int[] bumenrs;
	private ListView listview_drawer;
	/**
	 * Info fields for the vehicle shown last; initaddress fills them or clears them.
	 */
	private TextView view_time, view_address, view_battery, view_name;
	List<String> list_info = new ArrayList<String>();
	/**
	 * xsyg and xsygwz hold the group and vehicle index of the first five vehicles. wz holds up to
	 * five fetched positions. positionCount counts those kept, then every later response.
	 */
	private int[] xsyg = new int[5];
	private int[] xsygwz = new int[5];
	private LatLng[] wz = new LatLng[5];
	int positionCount = 0;
	ProgressDialog progressdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(savedInstanceState);
		// The arrays are created before init starts the fetch, so they already exist when the
		// reply arrives; they hold up to 100 groups of 1000 vehicles.
		bumen = new String[100];
		yuangong = new String[100][1000];
		bumenrs = new int[100];
		yuangongwz = new String[100][1000];
		init();
	}

	private void init() {
		view_time = (TextView) getView().findViewById(R.id.time);
		view_address = (TextView) getView().findViewById(R.id.address);
		view_battery = (TextView) getView().findViewById(R.id.battery);
		view_name = (TextView) getView().findViewById(R.id.tv_locname);
		// 加载用户信息
		findinfoyg();
	}

	/**
	 * Runs the request on a worker thread; its result comes back only through message_handler.
	 */
	private void findinfoyg() {
		findinfoygRunnable runnable = new findinfoygRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	class findinfoygRunnable implements Runnable {
		public findinfoygRunnable() {

		}

		@Override
		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/uMVehicleServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences pre = getActivity().getSharedPreferences(
						"com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
				// When the stored benjihao equals one fixed number, a second fixed number is sent
				// as userid; any other value, including a missing one, sends Setting.Sys_BenJiHao.
				String bjh = pre.getString("benjihao", null);
				if ("10000000001".equals(bjh)) {
					params.add(new BasicNameValuePair("userid", "10000000002"));
				} else {
					params.add(new BasicNameValuePair("userid",
							Setting.Sys_BenJiHao));
				}
				params.add(new BasicNameValuePair("type", "selectVehicles"));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// Both the connect timeout and the read timeout are 10000 ms.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// A 200 reply posts the body as what 2; any other status posts what 4, which the
				// handler shows as a toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 2;
					message_handler.sendMessage(msg);
				} else {
					message_handler.sendEmptyMessage(4);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (org.apache.http.ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// An I/O failure waits two seconds on this worker thread before posting what 4;
				// URL and parse errors are only printed and post nothing.
				SystemClock.sleep(2000);
				message_handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}

	}

	private void initView(Bundle savedInstanceState) {
		mMapView = (MapView) getView().findViewById(R.id.gdmapsView);
		mMapView.onCreate(savedInstanceState);
		// The map is fetched once, and listeners are attached only on that first call.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		mAMap.setOnMapLoadedListener(this);
		mAMap.setOnMarkerClickListener(this);
		mAMap.setOnInfoWindowClickListener(this);
	}

	private void addMarkersToMap(LatLng latlng, String name, String address,
			String time) {
		// The anchor (0.5, 0.5) centers the icon on the point, and the title stacks name, time and
		// address on separate lines.
		Marker marker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(latlng)
				.title(name + "\r\n" + time + "\r\n" + address)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED))
				.draggable(true).period(5));
		// Opens the info window at once, so the title shows without a tap.
		marker.showInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves AMap's default marker-click handling in place.
		return false;
	}

	/**
	 * Built when the fragment is constructed, so its messages are handled on that thread's looper,
	 * where views may be touched. what 1 is a position reply with arg1 as the group index and arg2
	 * as the vehicle index, what 2 is the vehicle list, and any other value shows an error toast.
	 */
	private Handler message_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String jsonStr = (String) msg.obj;
				String name = yuangong[msg.arg1][msg.arg2];
				initaddress(jsonStr, name);
				break;
			case 2:
				String json = (String) msg.obj;
				initjson(json);
				break;
			default:
				ToastUtil.show(getActivity(), "网络不稳定，请重试!");
				break;
			}

		}

		private void initjson(String json) {
			try {
				// k counts vehicles picked for the first position fetches and stops at five across
				// all groups; with groups of 3 and 4 vehicles it picks (0,0), (0,1), (0,2), (1,0)
				// and (1,1).
				int k = 0;
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonobj = (JSONObject) jsonArray.get(i);
					// A group index past 99 or a vehicle index past 999 throws and is caught
					// below, which ends parsing before the group list is shown.
					bumen[i] = URLDecoder.decode(jsonobj
							.getString("vehgroupname"));
					String vehicles = jsonobj.getString("vehicles");
					JSONArray jsonArray1 = new JSONArray(vehicles);
					bumenrs[i] = jsonArray1.length();
					for (int j = 0; j < jsonArray1.length(); j++) {
						JSONObject jsonobj1 = (JSONObject) jsonArray1.get(j);
						yuangong[i][j] = URLDecoder.decode(jsonobj1
								.getString("cph"));
						yuangongwz[i][j] = jsonobj1.getString("ipaddress");
						if (k < 5) {
							xsyg[k] = i;
							xsygwz[k] = j;
							k++;
						}
					}
				}
				// The group list is shown before the position threads start; their replies arrive
				// later through this same handler.
				initbumen(jsonArray.length());
				for (int l = 0; l < k; l++) {
					findaddressRunnable runnable = new findaddressRunnable(
							xsyg[l], xsygwz[l]);
					Thread thread = new Thread(runnable);
					thread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public void initbumen(int length) {
		listview_drawer = (ListView) getView().findViewById(R.id.listview_drawer);
		// list_info is cleared and refilled in place and a new YgAdapter is set each time, so the
		// drawer shows either the groups or one group's vehicles.
		list_info.clear();
		for (int i = 0; i < length; i++) {
			list_info.add(bumen[i]);
		}
		listview_drawer.setAdapter(new YgAdapter(getActivity(), list_info));
		listview_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// Tapping a group removes all markers before listing its vehicles; length is
				// passed on so the back row can rebuild the group list.
				if (mAMap != null) {
					mAMap.clear();
				}
				String s = list_info.get(position);
				inityuangong(position, length);
			}
		});
	}

	public void inityuangong(int position, int length) {
		listview_drawer = (ListView) getView().findViewById(R.id.listview_drawer);
		list_info.clear();
		// Row 0 is the back entry, so vehicle rows are shifted by one: tapping row 3 fetches
		// vehicle index 2 of that group.
		list_info.add("<<");
		for (int i = 0; i < bumenrs[position]; i++) {
			list_info.add(yuangong[position][i]);
		}
		listview_drawer.setAdapter(new YgAdapter(getActivity(), list_info));
		listview_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position1, long arg3) {
				String s = list_info.get(position1);
				// The back row clears the info fields and all markers, then returns to the group
				// list.
				if (position1 == 0) {
					view_time.setText("");
					view_address.setText("");
					view_battery.setText("");
					view_name.setText("");
					if (mAMap != null) {
						mAMap.clear();
					}
					initbumen(length);
				} else {
					view.setBackgroundColor(Color.parseColor("#b3b3b3"));
					// a tapped member's reply counts past the first five, so its info stays shown
					positionCount = Math.max(positionCount, 5);
					findaddressRunnable runnable = new findaddressRunnable(
							position, position1 - 1);
					Thread thread = new Thread(runnable);
					thread.start();
				}
			}
		});
	}

	/**
	 * Fetches one vehicle's position with selectposition, sending its stored ipaddress as vehip;
	 * the group and vehicle indices travel back in arg1 and arg2 so the handler can look up the
	 * vehicle's name.
	 */
	class findaddressRunnable implements Runnable {
		public int position;
		public int position1;

		public findaddressRunnable(int position, int position1) {
			this.position = position;
			this.position1 = position1;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(Setting.sys_ip + "/uMVehicleServlet");
				HttpPost httpRequest = new HttpPost(url.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("vehip",
						yuangongwz[position][position1]));
				params.add(new BasicNameValuePair("type", "selectposition"));
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Message msg = new Message();
					msg.obj = strResult;
					msg.what = 1;
					msg.arg1 = position;
					msg.arg2 = position1;
					message_handler.sendMessage(msg);
				} else {
					message_handler.sendEmptyMessage(4);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (org.apache.http.ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// I/O failures here are only printed, and no message reaches the handler.
				e.printStackTrace();
			}
		}
	}

	/**
	 * If the JSON fails to parse, lat and lon stay 0 and addr and time stay null. That leads into
	 * the no-data branch, and the call is counted only once five positions are kept.
	 */
	public void initaddress(String jsonstr, String name) {
		double lat = 0;
		double lon = 0;
		String addr = null;
		String time = null;
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			lat = jsonobj.getDouble("lat");
			lon = jsonobj.getDouble("lng");
			addr = URLDecoder.decode(jsonobj.getString("addr"));
			time = jsonobj.getString("time");
			String battery = jsonobj.getString("battery");
			// The text fields are filled only when every key parses; if battery is missing, for
			// example, the exception comes after lat, lon, addr and time are set, so the marker is
			// still added while the fields keep their old text.
			view_time.setTextColor(Color.parseColor("#000000"));
			view_time.setText(time);
			view_address.setTextColor(Color.parseColor("#000000"));
			view_address.setText(addr);
			view_battery.setText(battery + "%");
			view_name.setText("(" + name + ")");
			view_name.setTextColor(Color.parseColor("#000000"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// latitude is expected to be the smaller value; swap if the server sent them reversed
		if (lat > lon) {
			// For example, a reply with lat 116.4 and lng 39.9 ends as lat 39.9 and lon 116.4.
			double tt = lat;
			lat = lon;
			lon = tt;
		}
		LatLng latlng = new LatLng(lat, lon);
		// The first five positions are kept in wz; a zero point (no position) is left out of wz
		// and of the bounds below. Once five are kept, positionCount grows on every call.
		if (positionCount < 5 && lat != 0 && lon != 0) {
			wz[positionCount] = latlng;
			positionCount++;
		} else if (positionCount >= 5) {
			positionCount++;
		}
		// A zero latitude or longitude counts as missing: no marker is added and the fields show
		// red placeholder text.
		if (lat == 0 || lon == 0) {
			view_time.setTextColor(Color.parseColor("#DC143C"));
			view_time.setText("无数据");
			view_name.setText("");
			view_address.setTextColor(Color.parseColor("#DC143C"));
			view_address.setText("无数据");
		} else {
			addMarkersToMap(latlng, name, addr, time);
		}
		// While positionCount is 0 to 5 the camera fits that many positions and the info fields are
		// cleared. With three kept, for example, it fits wz[0..2]. Padding is 10 px for one to four
		// points and 150 px for five. From the sixth call on, the camera stays put and the fields
		// keep their text.
		switch (positionCount) {
		// Reached only while no position has been kept, that is, after replies that carried only
		// zero points.
		case 0:
			view_time.setText("");
			view_address.setText("");
			view_battery.setText("");
			view_name.setText("");
			break;
		case 1:
			LatLngBounds bounds1 = LatLngBounds.builder().include(wz[0])
					.build();
			mAMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds1, 10));
			view_time.setText("");
			view_address.setText("");
			view_battery.setText("");
			view_name.setText("");
			break;
		case 2:
			LatLngBounds bounds2 = LatLngBounds.builder().include(wz[0])
					.include(wz[1]).build();
			mAMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds2, 10));
			view_time.setText("");
			view_address.setText("");
			view_battery.setText("");
			view_name.setText("");
			break;
		case 3:
			LatLngBounds bounds3 = LatLngBounds.builder().include(wz[0])
					.include(wz[1]).include(wz[2]).build();
			mAMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds3, 10));
			view_time.setText("");
			view_address.setText("");
			view_battery.setText("");
			view_name.setText("");
			break;
		case 4:
			LatLngBounds bounds4 = LatLngBounds.builder().include(wz[0])
					.include(wz[1]).include(wz[2]).include(wz[3]).build();
			mAMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds4, 10));
			view_time.setText("");
			view_address.setText("");
			view_battery.setText("");
			view_name.setText("");
			break;
		case 5:
			LatLngBounds bounds5 = LatLngBounds.builder().include(wz[0])
					.include(wz[1]).include(wz[2]).include(wz[3])
					.include(wz[4]).build();
			mAMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds5, 150));
			view_time.setText("");
			view_address.setText("");
			view_battery.setText("");
			view_name.setText("");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView is passed the fragment's resume, pause and destroy calls so it can follow
		// the fragment's lifecycle.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		System.out.println(positionCount);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicking any info window removes every marker from the map, then destroys the clicked
		// one.
		if (mAMap != null) {
			mAMap.clear();
		}
		marker.destroy();
	}
}
