/*
 * Holds a screen of location readouts plus a one-shot location upload job. AlarmNofication starts
 * the application's location server, then polls a status field that MainReceive fills from
 * broadcasts tagged "3". It posts the last location through ApplicationBase.PostDataToNetwork with
 * retries, then broadcasts a result tagged "4". MainReceive turns that result into a toast, and
 * for status 4 it opens the system location settings. OnGpsRun registers and unregisters
 * MainReceive. ShowUpdateGpsInfo copies GPS or cell-tower details from incoming broadcasts into
 * the text views.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.gpsmanager.util.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingInfo extends Activity {
	TextView jd_info_textview;
	TextView wd_info_textview;
	TextView lac_info_textview;//位置区码
	TextView cellid_info_textview;//基站id
	TextView time_info_textview;
	TextView isgps_info_textview;
	TextView isinternet_info_textview;
	TextView shoujih_info_textview;
	TextView shoujicm_info_textview;
	TextView jixing_info_textview;
	TextView show_info_lab;
	LinearLayout show_post_info;
	ProgressDialog pdialog;
	
	EditText regPhone;
	//设置相关输入框
	EditText update_time,benjihao_edit,postinfo_edit;
	Button Save;
	ShowUpdateGpsInfo gpsorlbsinfoRecevier = null;
	
	/**
	 * Receiver for MainReceiveAction; it is non-null only while OnGpsRun(true) has registered it.
	 */
	private MainReceive PublicReceive_Server = null;
	/*执行一次定位任务
 * */
	class AlarmNofication extends Thread
	{
		Context SuperContext = SettingInfo.this;
		Boolean ISNewTime = true;
		Boolean IsStop= false;
		String Message = "";
		String zhanghao = "";
		String shoujihao ="";
		/**
		 * 0 means still waiting and 3 means a location is ready; any other value ends the job as
		 * an unknown error. MainReceive writes it from the broadcast side while run() polls it.
		 */
		public int GpsOperateStatus = 0;//运行一次定位需要刷新的状态
		public AlarmNofication()
		{
			GpsOperateStatus = 0;
		}
		@Override
		public void run() {
			
			// A return of -1 reports status 4 (GPS off) and skips the polling loop entirely.
			if(Setting.applicationmain.RunLocationServer(true,Looper.getMainLooper()) == -1)
            {
				this.ActionToMsg(4);
			}
			else
			{
			// Counts about 100 ms per pass, so the timeout branch fires after roughly 300000 ms
			// (3000 passes) with no status change.
			int OutTimeOut = 0;
			while(!IsStop)
			{
				if(GpsOperateStatus == 3)
				{
					boolean sent;
					// With no location the post sends zeros and a last argument of 0; with a
					// location it sends loc[0], loc[1] and 1.
					double[] loc = Setting.applicationmain.GetLastGpsLocation();
					SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
				    Date time = new Date();
				    
					if(loc == null)
					{
						// The first post plus three retries gives at most four attempts, 6 s
						// apart. sent holds the result of the final attempt, which decides status
						// 1 or 2.
						int RunCount = 3;
						while(!(sent = ApplicationBase.PostDataToNetwork(Setting.Sys_BenJiHao, 0, 0, 0,0)) && RunCount > 0)
						{
							RunCount --;
							SystemClock.sleep(6000);
						}
						this.ActionToMsg(sent ? 1 : 2);
						break;
					}
					else
					{
						int RunCount = 3;
						while(!(sent = ApplicationBase.PostDataToNetwork(Setting.Sys_BenJiHao, loc[0], loc[1], 0, 1)) && RunCount > 0)
						{
							RunCount --;
							SystemClock.sleep(6000);
						}
						this.ActionToMsg(sent ? 1 : 2);
					}
					break;
				}
				else if(GpsOperateStatus != 0)
				{
					
					Log.w("server", "unkonw tag");
					// Any nonzero status other than 3 is reported as status 5, the unknown error.
					this.ActionToMsg(5);
					break;//未知错误
				}
				else if(OutTimeOut > 1000 * 60 * 5)
				{
					// On timeout the last known location is still posted, but status 3 is reported
					// whatever the post returns.
					double[] loc = Setting.applicationmain.GetLastGpsLocation();
					if(loc == null)
					{
						SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
						int RunCount = 3;
						while(!ApplicationBase.PostDataToNetwork(Setting.Sys_BenJiHao, 0, 0, 0, 0) && RunCount > 0)
						{
							RunCount --;
							SystemClock.sleep(6000);
						}
					}
					else
					{
						SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
						int RunCount = 3;
						while(!ApplicationBase.PostDataToNetwork(Setting.Sys_BenJiHao, loc[0], loc[1], 0, 1) && RunCount > 0)
						{
							RunCount --;
							SystemClock.sleep(6000);
						}
					}
					this.ActionToMsg(3);
					break;
				}
				SystemClock.sleep(100);
				OutTimeOut += 100;
			}
			}
			// Reached on every exit path, so IsStop is true once run() has returned.
			IsStop = true;
		}
		private void ActionToMsg(int status)
		{
			// The result goes out as a broadcast on MainReceiveAction, with the string tag "4" and
			// the int status that MainReceive reads.
			Intent it = new Intent(MainReceiveAction);
    		it.putExtra("event_tag", "4");
    		it.putExtra("status", status);
    		this.SuperContext.sendBroadcast(it);
		}
	}
	/*系统本地动作监听器*/
	public class MainReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Tag "3" feeds a status into the running job, and tag "4" displays a job result;
			// broadcasts with no tag are dropped.
			if(intent.getAction().equals(MainReceiveAction)) {	
				String ev = intent.getStringExtra("event_tag");
	    		if(ev == null)
	    		{
	    			return;
	    		}
	    		// A missing status reads as -1. With tag "4" that falls to the default case, so
	    		// the toast has an empty body.
	    		int model = intent.getIntExtra("status", -1);
	    		if(ev.equals("3"))
	    		{
					// A tag "3" status is discarded when no job thread is held.
					if (SpeepAlarmNofication !=null) {
						SpeepAlarmNofication.GpsOperateStatus = model;
					}

	    		}
	    		else if(ev.equals("4"))
	    		{
	    			if(pdialog != null)
	    				pdialog.dismiss();
	    			String body = "";
	            	switch(model)
	            	{
		            	case 1:
		            		body = "发送成功!";
		            		break;
		            	case 2:
		            		body = "GPS定位信息发送失败，请重试!";
		            		break;
		            	case 3:
		            		body = "GPS定位超时，请到空旷或者室入进行定位!";
		            		break;
		            	case 4:
		            		body = "GPS已关闭，请打开GPS再进行定位!";
		            		break;
		            	case 5:
		            		body = "未知错误!";
		            		break;
		            	default:
		            		break;
	            	}
	            	Toast.makeText(SettingInfo.this, body, Toast.LENGTH_LONG).show();
	            	// For GPS-off (status 4), the toast is followed by the system location
	            	// settings screen.
	            	if(model == 4)
	            	{
		            	// 打开设置页, 提示用户启用GPS.
		                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		                SettingInfo.this.startActivity(callGPSSettingIntent);
	            	}
	    		}
			}
		}

	}
	public static final int UpdateTimeMinSen = 60;
    /**
     * Sender and receiver must use this same action string: ActionToMsg broadcasts on it and
     * OnGpsRun filters on it.
     */
    public static final String MainReceiveAction = "com.gpsremote.public.action_main";
    AlarmNofication SpeepAlarmNofication =null;
	static String SHOWGPSINFO_RECEVIER_ACTION = "com.showupdategpsInfo.receiverAction";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("正在进行初始化创建函数............");
		super.onCreate(savedInstanceState);
		// Only when Setting.CreateModel is set: broadcasts event_tag "1" through the application
		// object, increments its RunCount and sleeps 1 s on the calling thread.
		if(Setting.CreateModel)
		{
	        Intent i = new Intent("com.gpsremote.public.action");
	        i.putExtra("event_tag", "1");
	        Setting.applicationmain.sendBroadcast(i);
			Setting.applicationmain.RunCount ++;
			SystemClock.sleep(1000);
		}
	}

	private void SetControlText() {
		//初始化输入框
		benjihao_edit.setText(Setting.Sys_BenJiHao);
		// The update interval is numeric; appending "" converts it to text for the field.
		update_time.setText(Setting.Sys_UpdateTimeSen+"");
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private void OnGpsRun(boolean status)
	{
		
		if(status)// 开启
		{	
            // Unregistering any previous receiver first keeps only one MainReceive registered at a
            // time.
            if(PublicReceive_Server != null)
            {
            	unregisterReceiver(PublicReceive_Server);
            }
    		IntentFilter mFilter_server = new IntentFilter(MainReceiveAction);
    		PublicReceive_Server = new MainReceive();
    		registerReceiver(PublicReceive_Server, mFilter_server);
		}
		else // 停止
		{
			if(PublicReceive_Server != null)
            {
            	unregisterReceiver(PublicReceive_Server);
            }
    		// Clearing the field means a later stop does not unregister the same receiver twice.
    		PublicReceive_Server= null;	
    		this.show_post_info.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	class ShowUpdateGpsInfo extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The time is always shown. targetType 1 carries jd/wd, 2 carries cid/lac, and any
			// other type updates only the time.
			Bundle bundle = intent.getExtras();   
			String time = bundle.getString("time");
			time_info_textview.setText(time);
			switch(bundle.getInt("targetType")) 
			{
				case 1://gps
					String jd = bundle.getString("jd");
					String wd = bundle.getString("wd");
					jd_info_textview.setText(jd);
					wd_info_textview.setText(wd);
					Toast.makeText(SettingInfo.this, "正在上传GPS信号", Toast.LENGTH_SHORT).show();
					System.out.println("执行类型为GPS～～～～～已经成功上传数据"+new Date().toString());
					break;
				case 2://lbs
					String cid = bundle.getString("cid");
					String lac = bundle.getString("lac");
					cellid_info_textview.setText(cid);
					lac_info_textview.setText(lac);
					
					Toast.makeText(SettingInfo.this, "正在上传LBS信号", Toast.LENGTH_SHORT).show();
					System.out.println("执行类型为LBS～～～～～已经成功上传数据"+new Date().toString());
					break;
			}
		}
	}
 
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}

}
