/*
 * Glues together app start-up and shutdown, GPS tracking, cell-tower lookup and the network
 * uploads for the rest of the app. onCreate initialises Setting, registers the public-action and
 * battery receivers and starts RunServer. Dispose and Stop undo that in reverse. The GPS path runs
 * from RunLocationServer through mLocationListener into LocationChangeSave, which other code reads
 * back with GetLastGpsLocation. The static Post* helpers read device data through
 * Setting.applicationmain.getPhoneInfo and report results through caller-supplied Handlers or
 * AppHandler; PostDataToNetwork also writes the last-shown values through saveLBSinfo and
 * saveGPSinfo.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.belriria.gpsmanage.server.BatteryReceiver;
import com.belriria.gpsmanage.server.GpsRunServer;
import com.belriria.gpsmanage.server.RunServer;
import com.belriria.gpsmanage.server.publicReceive;
import com.belriria.gpsmanager.util.Setting;
import com.belriria.gpsmanager.util.Sms_Operate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ApplicationBase extends FrontiaApplication
{

    /**
     * Static registry of open activities. Dispose finishes every entry, so an activity that is
     * never added here survives a Dispose call.
     */
    public static List<Activity> ActivityList = new ArrayList<Activity>();
   
    SharedPreferences.Editor editor;
    
    NotificationManager notificationManager;
    SharedPreferences preferences;

    /**
     * Counts exit requests: ExitApplaction raises it by one on Setting.applicationmain each time,
     * starting from 1.
     */
    public int RunCount=1;
  	// 服务控制发送广播
  	public publicReceive PublicReceive_Server=null;    //服务的广播接收

	/**
	 * Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in Dispose, so the two
	 * calls must stay paired.
	 */
	private BatteryReceiver batteryReceiver = new BatteryReceiver();
	

    private static final String JCHAT_CONFIGS = "JChat_configs";
    public final static String TARGET_APP_KEY = "targetAppKey";
    public final static String TARGET_ID = "targetId";
    public final static String GROUP_ID = "groupId";
    public final static String IS_GROUP = "isGroup";
    public final static String MEMBERS_COUNT = "membersCount";
    public final static String NICKNAME = "nickname";
    public final static String NAME = "name";
    public static final String PICTURE_DIR = "sdcard/JChatDemo/pictures/";
    public static final String DRAFT = "draft";
    public static final String POSITION = "position";
    public static final String STATUS = "status";
    public static final String GROUP_NAME = "groupName";
    public final static String DELETE_MODE = "deleteMode";
    public final static String MsgIDs = "msgIDs";

    public static final int REQUEST_CODE_TAKE_PHOTO = 4;
    public static final int REQUEST_CODE_SELECT_PICTURE = 6;
    public static final int REQUEST_CODE_SELECT_ALBUM = 10;
    public static final int REQUEST_CODE_BROWSER_PICTURE = 12;
    public static final int REQUEST_CODE_CHAT_DETAIL = 14;
    public static final int REQUEST_CODE_FRIEND_INFO = 16;
    public static final int REQUEST_CODE_ME_INFO = 19;
    public static final int REQUEST_CODE_ALL_MEMBER = 21;
    
    public static final int RESULT_CODE_SELECT_PICTURE = 8;
    public static final int RESULT_CODE_SELECT_ALBUM = 11;
    public static final int RESULT_CODE_BROWSER_PICTURE = 13;
    public static final int RESULT_CODE_CHAT_DETAIL = 15;
    public static final int RESULT_CODE_FRIEND_INFO = 17;
    public static final int REQUEST_CODE_CROP_PICTURE = 18;
    public static final int RESULT_CODE_ME_INFO = 20;
    public static final int RESULT_CODE_ALL_MEMBER = 22;
    
    public static final int PAGE_MESSAGE_COUNT = 18;

    public static final int REFRESH_GROUP_NAME = 3000;
    public static final int REFRESH_GROUP_NUM = 3001;
    public static final int ON_GROUP_EVENT = 3004;

    
    public static final int MacRunCount=2;
    public static final int MaxRunGpsTime_sen=5;

    

    /**
     * 退出请求结果的消息码
     */

    public static final int SUC=0;
    public static final int FAILED=1;
    public static final int ERR=2;
    public static final int EXCEPTION=3;
    
    
    /**
     * Built on the thread that creates the Application, so its no-argument constructor binds it to
     * the main looper. Replies posted by PostDataToExit from the exit thread therefore run here,
     * where showing a Toast is allowed. Server body "0" arrives as SUC and "1" as FAILED; both
     * only show a refusal toast and keep the app alive.
     */
    Handler AppHandler=new Handler()
    {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SUC:
				Toast.makeText(ApplicationBase.this, "全天考勤模式，不允许退出", Toast.LENGTH_SHORT).show();
				break;
			case FAILED:
				Toast.makeText(ApplicationBase.this, "工作模式中，不允许退出!", Toast.LENGTH_SHORT).show(); 
				break;
			case ERR:
				// ERR (body "2") and EXCEPTION (any other 200 body) both go on to exit, so an
				// unexpected reply does not block exiting.
				ExitApplaction();   //最终退出程序
				break;
			case EXCEPTION:
				ExitApplaction();   //最终退出程序
				break;
			// Also catches code 5, which PostDataToExit sends on a non-200 status, so in that case
			// nothing happens.
			default:
				break;
			}
		};
    };
    
    
    /**
     * Sends the exit notice with type "4" for the number in Setting.Sys_BenJiHao; it runs only
     * through StartExitThread.
     */
    private Runnable ExitRunnable = new Runnable()
	{   
		public void run() 
		{   
			//退出发送数据到网络
			PostDataToExit(Setting.Sys_BenJiHao, "4");
		};
	};   

        
	//-------------------------------------
	//------------关于GPS-----------------
	//-------------------------------------
	
	public Location ThisUserLocationOperate=null;            //当前位置
	/**
	 * Null until RunLocationServer(true) fetches it; onProviderEnabled relies on it being set
	 * before updates were requested.
	 */
	public LocationManager ThisUserLocationManagerOperate=null;    //位置管理器
	
	/**
	 * Holds {latitude, longitude, type} from the last save, or null before any fix. A fresh array
	 * is built on each save, so an array a caller already holds never changes under it.
	 */
	public double[] SaveUserLodationDataList=null;    //用户位置更换的时候保存位置
	
    /**
     * Registered by RunLocationServer with the caller's Looper, so these callbacks run on that
     * looper's thread.
     */
    private final LocationListener mLocationListener=new LocationListener()
    {
    	//当GPS位置发生改变后
 	   public void onLocationChanged(Location location) 
 	   {
 		  location.getProvider();
 			
 		// Saves the coordinates with type 0 and updates the current location before broadcasting
 		// status 3, so a receiver reacting to the broadcast can already read the new values.
 		LocationChangeSave(location.getLatitude(), location.getLongitude(), 0);
 		ThisUserLocationOperate=location;
 		ActionToGps(3);
 	   }

 	   //当GPS LocationProvider不可用时调用
 	   public void onProviderDisabled(String arg0) {
 		 // Only the live Location is cleared; SaveUserLodationDataList keeps the last saved fix.
 		 ThisUserLocationOperate=null;
 	   }

 	   //当提供者可用时调用
 	   public void onProviderEnabled(String arg0) {
 		// Seeds the saved position from the provider's cached fix as soon as it is enabled; a null
 		// cache leaves the old value in place.
 		Location last=ThisUserLocationManagerOperate.getLastKnownLocation(arg0);
 		if(last!=null)
 		LocationChangeSave(last.getLatitude(),last.getLongitude(), 0);
 		  
 	   }

 	   //当前状态改变时调用
 	   public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
 	   }
    };
	
	 
    //唤醒锁
    private PowerManager.WakeLock MyWakeLock=null;   
    public Boolean  IsPowerWakeLock=false;
    /**
     * Wake-lock state read by setPowerManger: 0 means never acquired, 1 means held, 2 means
     * released.
     */
    public int PowerMangerCode=0;    //状态码 0 为默认状态
	

    
	@Override
	public void onCreate() {
		// Setting.SettingInit(this) runs first because the later steps and the static helpers read
		// shared state through Setting.
		super.onCreate();
        Log.i("JpushDemoApplication", "init");
        
        Setting.SettingInit(this);
        
        
      //注册广播通知 接受消息
      	IntentFilter mFilter_server = new IntentFilter("com.gpsremote.public.action");
      	PublicReceive_Server = new publicReceive();
      	// Registered on the application context, so the receiver stays live for the process until
      	// Dispose unregisters it.
      	this.registerReceiver(PublicReceive_Server, mFilter_server);
      	
      	//启动接受消息服务
        Intent server=new Intent();
        server.setClass(this, RunServer.class);
        // Started after the receiver is registered, so broadcasts on that action sent once the
        // service is running are not missed.
        this.startService(server); 
        
      //注册电池消耗消息
		this.registerReceiver(batteryReceiver , new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		//获取手机串
		Sms_Operate.GetGsmImsi();

	}
	
	
	
	//=========================================
	//===========退出请求=======================
	//=========================================
	
	public void StartExitThread()
	{
		
    	// Runs the blocking HTTP exit request off the caller's thread; the outcome reaches the
    	// user only through AppHandler.
    	Thread exitthread = new Thread()
    	{
            @Override
            public void run()
            {
            	ExitRunnable.run();
            }
    	};
    	exitthread.start();
	}
	
	
	//======================================================
	//=============退出程序 和 常用==========================
	//======================================================

	public void Dispose() {   
		
      // Records result "true" in the "exit" preferences before tearing anything down, so the flag
      // is stored even if a later step throws. Because unregisterReceiver throws for a receiver
      // that is not registered, this method must run only once per onCreate registration.
      preferences = getSharedPreferences("exit", MODE_PRIVATE);

	  editor = preferences.edit();

	  editor.putString("result", "true");

	  editor.commit();
	
	  notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	  notificationManager.cancelAll();  
	  
	  Intent gpsService =new Intent(this,GpsRunServer.class);
	  stopService(gpsService);
	  
	  Intent i= new Intent(this,RunServer.class);
	  stopService(i);
	  
	  //注销电池广播
	  unregisterReceiver(batteryReceiver);
		
      // Both receivers are unregistered only after both services have been asked to stop.
      this.unregisterReceiver(PublicReceive_Server);
	  
	  // Iterates the static list without removing entries, so finished activities stay in
	  // ActivityList.
	  for(Activity activity : ActivityList)    
	  {   
		   activity.finish();
	  }   

	}
	
/****************************************还原************************************/
public void Stop() {   
		
	  // Lighter teardown than Dispose: it clears notifications and stops both services, but leaves
	  // receivers registered, open activities alive and the exit flag unwritten.
	  notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	  notificationManager.cancelAll();  
	  
	  Intent gpsService =new Intent(this,GpsRunServer.class);
	  stopService(gpsService);
	  
	  Intent i= new Intent(this,RunServer.class);
	  stopService(i);

	}


/**
* 退出应用程序
*/
public void ExitApplaction(){				
				
				// Does not shut anything down directly; it broadcasts event_tag "1" on the public
				// action for publicReceive to handle and raises RunCount.
				Intent it = new Intent("com.gpsremote.public.action");
				it.putExtra("event_tag", "1");
				Setting.applicationmain.sendBroadcast(it);	
				
				Setting.applicationmain.RunCount++;					
}


/**
* 广播GPS状态
*/
private void ActionToGps(int status){				
				
				// Reports GPS state to listeners on the public action as event_tag "3" with an int
				// status; the location listener sends 3 for every new fix.
				Intent it = new Intent("com.gpsremote.public.action");
				it.putExtra("event_tag", "3");
				it.putExtra("status", status);
				sendBroadcast(it);					
}

/**
*查找GPS信息
* @param  Status  true==开始查找    flase==关闭查找
* @return 0==关闭成功   -1==找不到位置，并GPS没有开启   1=开始连接SERVER GPS   2==GPS没有开启
*/
public int RunLocationServer(boolean Status,Looper lp)
{
	// With Status true it returns 1 once GPS updates are requested, or 2 if the GPS provider is
	// off, in which case nothing is registered. With Status false it removes the listener and
	// returns 0.
	int ReturnCode=0;
	if(Status)
	{
		//声明位置服务器
        ThisUserLocationManagerOperate = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //首先判断是否打开GPS
		if(ThisUserLocationManagerOperate.isProviderEnabled(LocationManager.GPS_PROVIDER))
			ReturnCode=1;
        else 
    	   ReturnCode=2;
		
		switch(ReturnCode)
		{
			case 0:
				System.out.println("找不到位置，并GPS没有开启，刚返回");
				ActionToGps(2);
				ReturnCode=-1;
				break;
			case 1:   //=====================开始服务=================
				// These criteria choose only which enabled provider supplies the initial cached
				// fix; live updates below always come from GPS_PROVIDER.
				Criteria criteria = new Criteria();
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);// 不要求海拔
				criteria.setSpeedRequired(false);// 不要求速度
				criteria.setCostAllowed(false);// 不允许有花费
				//从可用的位置提供器中，匹配以上标准的最佳提供器
				String TempBestProvier = ThisUserLocationManagerOperate.getBestProvider(criteria, true);
				// Seeding from the cached fix gives GetLastGpsLocation a value before the first
				// live callback arrives.
				ThisUserLocationOperate=ThisUserLocationManagerOperate.getLastKnownLocation(TempBestProvier);
				
				
				if(ThisUserLocationOperate!=null)
					LocationChangeSave(ThisUserLocationOperate.getLatitude(), ThisUserLocationOperate.getLongitude(), 0);
				  
				// The minimum interval comes from Setting.GetUpdateTimeAlter() and the minimum
				// distance is 1 metre. Callbacks are delivered on lp, so lp must be a looper that
				// is running.
				ThisUserLocationManagerOperate.requestLocationUpdates(LocationManager.GPS_PROVIDER, Setting.GetUpdateTimeAlter(), 1,mLocationListener,lp);
				break;
			case 2://=====================GPS没有打开=================
				break;
		}
		
	}	
	else 
	{
		// Guarded because the manager is set only by an earlier Status-true call; stopping first
		// just returns 0.
		if(ThisUserLocationManagerOperate!=null)
			ThisUserLocationManagerOperate.removeUpdates(mLocationListener);
		ReturnCode=0;
	}
	
	return ReturnCode;
}
	
	/**
	 * 设置保存位置
	 * @param la
	 * @param lo
	 */
    protected void LocationChangeSave(double la,double lo,double gpsType)
    {
    	// gpsType is stored as the third element; every call in this class passes 0.
    	SaveUserLodationDataList=new double[]{la,lo,gpsType};
    }
    
    
    /**
     * 获取当前位置信息
     */
    public double[] GetLastGpsLocation()
    {
    	// Returns the shared array itself, or null before any fix.
    	return SaveUserLodationDataList;
    }
    
    
    /**
	  * 设置保持CPU唤醒
	  * @param open
	  */
	 public void setPowerManger(boolean open){
			
			// The code check stops a second acquire while a lock is held. For example, open(true)
			// twice acquires once and leaves code 1, and open(false) then releases and sets code
			// 2.
			if(open&&PowerMangerCode!=1){
				PowerManager pm=(PowerManager) getSystemService(POWER_SERVICE);
		        MyWakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.gpsremote");
		        MyWakeLock.acquire();
				PowerMangerCode=1;
			}
			else if(!open&&PowerMangerCode==1){
				// Release happens only when a lock object exists; after release the reference is
				// dropped so the next open(true) creates a new lock.
				if(MyWakeLock!=null){
		        	 MyWakeLock.release();
		        	 PowerMangerCode=2;
		        	 MyWakeLock=null;
		         }
			}
		}
	 
	 
	//=======================================
	//==========获取GPS，CELLSID 信息=========
	//=======================================
	 
    /**
     * 获取LBS手机信息
     */
    
    public HashMap<String, String> getlbsPhoneInfo(){
		
		// Returns the model, line number, SIM serial, device id and GSM cell data as strings
		// whatever the operator is, unlike getPhoneInfo.
		TelephonyManager mTm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// On a non-GSM cell location an empty GsmCellLocation is used, so cid and lac fall back to
		// its default values instead of throwing.
		GsmCellLocation gcl=mTm.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation) mTm.getCellLocation() : new GsmCellLocation();
		int cid=gcl.getCid();//cid:临近小区id，通过gsmcelllocation获取
		int lac=gcl.getLac();//lac:位置区域id，通过gsmcelllocation获取
		int mcc=0;//mcc:移动国家代码，通过telephonymanager获取
		int mnc=0;//mnc：移动网络代码。通过telephonymanager获取
		if (mTm.getNetworkOperator()!=null && !mTm.getNetworkOperator().equals("")) 
		{
			// The first three characters of the network operator give mcc and the next two give
			// mnc. For example, "46001" gives mcc 460 and mnc 1, because Integer.valueOf("01") is
			// 1. A string shorter than five characters throws here.
			mcc=Integer.valueOf(mTm.getNetworkOperator().substring(0, 3));
			mnc=Integer.valueOf(mTm.getNetworkOperator().substring(3, 5));
		}
		// All values are stored as strings; the numeric cell fields go through String.valueOf.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("jixing", android.os.Build.MODEL);
		map.put("dianhua", mTm.getLine1Number());
		map.put("simserialNumber", mTm.getSimSerialNumber());
		map.put("deviceid", mTm.getDeviceId());
		//对象基站的编号。
		map.put("cid", String.valueOf(cid));
		map.put("lac", String.valueOf(lac));
		map.put("mcc", String.valueOf(mcc));
		map.put("mnc", String.valueOf(mnc));
		
		return map;
		
}
    
    /**
     * 获取GPS，手机信息
     */
    public HashMap<String, String> getGpsPhoneInfo(){
		
		// Same identity fields as getlbsPhoneInfo but without any cell-tower data; the model and
		// SIM serial are also printed to standard out.
		TelephonyManager mTm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		HashMap<String, String> map=new HashMap<String, String>();
		//手机机型
		System.out.println("机型"+android.os.Build.MODEL);
		//手机串码
		System.out.println("手机串码:"+mTm.getSimSerialNumber());
		map.put("jixing", android.os.Build.MODEL);
		map.put("dianhua", mTm.getLine1Number());
		map.put("simserialNumber", mTm.getSimSerialNumber());
		map.put("deviceid", mTm.getDeviceId());
		return map;
    }
    
    /**
     * 获取手机简单信息
     * @return
     */
    public HashMap<String, String> getPhoneInfo(){
		
		TelephonyManager mTm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		HashMap<String, String> map=null;
		//网络SIMOperator, MNC
		// 46000、46002、46007为移动，46001为联通，46003为电信
		 String Operator= mTm.getSimOperator();
		 // No SIM operator means no map: callers such as PostDataToNetwork and PostDataToWorkspace
		 // skip sending when this returns null.
		 if (Operator.equals(""))
			{
			 	return null;
			}
		 if (!Operator.equals("")) 
		 {
			 
			 map=new HashMap<String, String>();
			 
			 // The four branches that carry cell data repeat the same steps as getlbsPhoneInfo.
			 // Code 46003 gets identity fields only, and any code not listed here returns an
			 // empty, non-null map.
			 if (Operator.equals("46000") || Operator.equals("46002")) 
			 {
				 GsmCellLocation gcl=mTm.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation) mTm.getCellLocation() : new GsmCellLocation();
				 int cid=gcl.getCid();//cid:临近小区id，通过gsmcelllocation获取
				 int lac=gcl.getLac();//lac:位置区域id，通过gsmcelllocation获取
				 int mcc=0;//mcc:移动国家代码，通过telephonymanager获取
				 int mnc=0;//mnc：移动网络代码。通过telephonymanager获取
				 if (mTm.getNetworkOperator()!=null && !mTm.getNetworkOperator().equals("")) 
				 {
					 mcc=Integer.valueOf(mTm.getNetworkOperator().substring(0, 3));
					 mnc=Integer.valueOf(mTm.getNetworkOperator().substring(3, 5));
				 }
				 
				map.put("jixing", android.os.Build.MODEL);
				map.put("dianhua", mTm.getLine1Number());
				map.put("simserialNumber", mTm.getSimSerialNumber());
				map.put("deviceid", mTm.getDeviceId());
				//对象基站的编号。
				map.put("cid", String.valueOf(cid));
				map.put("lac", String.valueOf(lac));
				map.put("mcc", String.valueOf(mcc));
				map.put("mnc", String.valueOf(mnc));
			 }
			//中国联通
			 else if (Operator.equals("46001")) {
				 GsmCellLocation gcl=mTm.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation) mTm.getCellLocation() : new GsmCellLocation();
				 int cid=gcl.getCid();//cid:临近小区id，通过gsmcelllocation获取
				 int lac=gcl.getLac();//lac:位置区域id，通过gsmcelllocation获取
				 int mcc=0;//mcc:移动国家代码，通过telephonymanager获取
				 int mnc=0;//mnc：移动网络代码。通过telephonymanager获取
				 if (mTm.getNetworkOperator()!=null && !mTm.getNetworkOperator().equals("")) 
				 {
					 mcc=Integer.valueOf(mTm.getNetworkOperator().substring(0, 3));
					 mnc=Integer.valueOf(mTm.getNetworkOperator().substring(3, 5));
				 }
				 
				map.put("jixing", android.os.Build.MODEL);
				map.put("dianhua", mTm.getLine1Number());
				map.put("simserialNumber", mTm.getSimSerialNumber());
				map.put("deviceid", mTm.getDeviceId());
				//对象基站的编号。
				map.put("cid", String.valueOf(cid));
				map.put("lac", String.valueOf(lac));
				map.put("mcc", String.valueOf(mcc));
				map.put("mnc", String.valueOf(mnc));
			 }
			//中国电信
			 else if (Operator.equals("46003")) {
				 
				 // No cid, lac, mcc or mnc keys are added in this branch, so map.get for them
				 // returns null later.
				 map.put("jixing", android.os.Build.MODEL);
				 map.put("dianhua", mTm.getLine1Number());
				 map.put("simserialNumber", mTm.getSimSerialNumber());
				 map.put("deviceid", mTm.getDeviceId());
			}
			//中国移动
			else if (Operator.equals("46007")) {
				GsmCellLocation gcl=mTm.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation) mTm.getCellLocation() : new GsmCellLocation();
				 int cid=gcl.getCid();//cid:临近小区id，通过gsmcelllocation获取
				 int lac=gcl.getLac();//lac:位置区域id，通过gsmcelllocation获取
				 int mcc=0;//mcc:移动国家代码，通过telephonymanager获取
				 int mnc=0;//mnc：移动网络代码。通过telephonymanager获取
				 if (mTm.getNetworkOperator()!=null && !mTm.getNetworkOperator().equals("")) 
				 {
					 mcc=Integer.valueOf(mTm.getNetworkOperator().substring(0, 3));
					 mnc=Integer.valueOf(mTm.getNetworkOperator().substring(3, 5));
				 }
				 
				map.put("jixing", android.os.Build.MODEL);
				map.put("dianhua", mTm.getLine1Number());
				map.put("simserialNumber", mTm.getSimSerialNumber());
				map.put("deviceid", mTm.getDeviceId());
				//对象基站的编号。
				map.put("cid", String.valueOf(cid));
				map.put("lac", String.valueOf(lac));
				map.put("mcc", String.valueOf(mcc));
				map.put("mnc", String.valueOf(mnc));
			}
			
		}
		// The result is null for an empty operator, otherwise a map whose keys depend on the
		// operator code.
		return map;
    }
    
    /**
     * 发送广播显示LBS信息到界面
     * @param cid
     * @param lac
     */
    
    public static void sendLBSBroadcast(String cid,String lac,String lbstime){
    	
    	// targetType 2 marks the broadcast as cell (LBS) data, so the receiver reads cid, lac and
    	// time from it.
    	Intent i =new Intent(SettingInfo.SHOWGPSINFO_RECEVIER_ACTION);
		Bundle bundle=new Bundle();
		bundle.putInt("targetType", 2);
		bundle.putString("cid", cid+"");
		bundle.putString("lac", lac+"");
		bundle.putString("time", lbstime);
		i.putExtras(bundle);
		Setting.applicationmain.sendBroadcast(i);
		
    }
    
    /**
     * 发送广播显示GPS信息到界面
     * @param jd
     * @param wd
     */
    
    public static void sendGPSBroadcast(String jd, String wd,String datetime){
    	
    	// targetType 1 marks the broadcast as GPS data with jd, wd and time; sent through
    	// Setting.applicationmain, so the application must already be initialised.
    	Intent i =new Intent(SettingInfo.SHOWGPSINFO_RECEVIER_ACTION);
		Bundle bundle=new Bundle();
		bundle.putString("jd", jd);
		bundle.putString("wd", wd);
		bundle.putString("time", datetime);
		bundle.putInt("targetType", 1);
		i.putExtras(bundle);
		Setting.applicationmain.sendBroadcast(i);
		
    }
    
    /**
     * 存储最后一次LBS信息，用于显示界面
     */
    public static void saveLBSinfo(String cid, String lac, String jd, String wd,String lbstime,int state){
		
		// Writes to the same config keys as saveGPSinfo, so whichever save ran last decides the
		// shown coordinates and time. A null cid or lac is stored as "无".
		SharedPreferences config=Setting.applicationmain.getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=config.edit();
		editor.putString("cellid_info_textview", cid!=null?cid+"":"无");
		editor.putString("lac_info_textview", lac!=null?lac+"":"无");
		editor.putString("Time_info_textview", lbstime);
		editor.putString("jd_info_textview", jd);
		editor.putString("wd_info_textview", wd);
		editor.putInt("uploadType", state);
		editor.commit();
	}
    
    /**
     * 存储最后一次GPS信息，用于显示界面
     */

	public static void saveGPSinfo(String jd, String wd,String gpstime,int state){
    	// Leaves the cid and lac keys untouched, so the screen keeps cell values from the last LBS
    	// save.
    	SharedPreferences config=Setting.applicationmain.getSharedPreferences("com.belriria.gpsmanage.config", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=config.edit();
    	editor.putString("jd_info_textview", jd);
    	editor.putString("wd_info_textview",wd);
    	editor.putString("Time_info_textview", gpstime);
    	editor.putInt("uploadType", state);
    	editor.commit();
	}
	
	
	/**
	 * 判断网络是否已经连接  true=连接  false=未连接
	 * @param context
	 * @return
	 */
	 
	 public static boolean isConn(Context context){
	        // Returns false when there is no active network; otherwise it returns that network's
	        // isAvailable() value.
	        boolean bisConnFlag=false;
	        ConnectivityManager conManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo network = conManager.getActiveNetworkInfo();
	        if(network!=null){
	            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
	        }
	        return bisConnFlag;
	    }
	 
	 /**
	  * 判断GPS是否打开
	  * @param context
	  * @return
	  */
	 public static boolean isGps(Context context)
	 {
		 // Checks only the GPS provider; network-based location is ignored.
		 LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		 return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	 }

 

    /**
     * 实时上传类
     * @param shoujihao
     * @param jd
     * @param wd
     * @param acc
     * @param state
     * @return true==发送成功    false==发送失败
     */
    public static boolean PostDataToNetwork(String shoujihao, double jd,double wd,float acc,int state)
    {
    	// True only when the datagram was handed to the socket and the display info was saved. UDP
    	// gives no delivery confirmation, so this does not mean the server received it.
    	boolean IsSendOk=false;
    	try
    	{
    		
    		StringBuffer json = new StringBuffer();
        	
    		// Sending needs a non-null phone-info map, so a device with an empty SIM operator
    		// always returns false here.
    		HashMap<String, String> map = Setting.applicationmain.getPhoneInfo();
    		if(map!=null)
    		{
    			String urlAPI = "";
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			
    			String cid = map.get("cid");
    			String lac = map.get("lac");
    			String mcc = map.get("mcc");
    			String mnc = map.get("mnc");
    			
    			String jixing = map.get("jixing");
    			String simserialNumber = map.get("simserialNumber");
    			String deviceid = map.get("deviceid");
    			json.append("{");
    			
		       // The payload is brace-wrapped key:'value' text with unquoted keys. state 0
		       // includes velocity and status '0'; state 1 includes phonetype and status '1'. Any
		       // other state sends just "{}".
		       switch (state) 
	    		{
				case 0:
					json.append("cid:'")
					.append((cid != null ? String.valueOf(cid)
							: "")).append("'");
					json.append(",lac:'")
					.append((lac != null ? String.valueOf(lac)
							: "")).append("'");
					json.append(",mcc:'")
					.append((mcc != null ? String.valueOf(mcc)
							: "")).append("'");
					json.append(",mnc:'")
					.append((mnc != null ? String.valueOf(mnc)
							: "")).append("'");

					json.append(",shoujihao:'")
							.append(String.valueOf(shoujihao)).append("'");
					json.append(",longitude:'").append(String.valueOf(wd))
							.append("'");
					json.append(",latitude:'").append(String.valueOf(jd))
							.append("'");
					json.append(",velocity:'").append(String.valueOf(acc))
					.append("'");
					json.append(",jixing:'")
					.append(String.valueOf(jixing)).append("'");
					json.append(",simserialNumber:'")
					.append(String.valueOf(simserialNumber)).append("'");
					json.append(",deviceid:'")
					.append(String.valueOf(deviceid)).append("'");
					json.append(",spotCode:'")
					.append(Sms_Operate.GetGsmImsi()).append("'");
								
					json.append(",battery:'")
					.append(Setting.Sys_BATTERY).append("'");
					// Fields whose map entry is null print as the text "null" through
					// String.valueOf, except the four cell fields, which become empty strings.
					json.append(",status:'")
					.append("0").append("'");
					break;

				case 1:
					
					HttpPost request = new HttpPost(urlAPI);
	        		json.append("cid:'").append((cid!=null ? String.valueOf(cid) : "")).append("'");
	    			json.append(",lac:'").append((lac!=null ? String.valueOf(lac) : "")).append("'");
	    			json.append(",mcc:'").append((mcc!=null ? String.valueOf(mcc) : "")).append("'");
	    			json.append(",mnc:'").append((mnc!=null ? String.valueOf(mnc) : "")).append("'");

	    			json.append(",spotCode:'")
					.append(Sms_Operate.GetGsmImsi()).append("'");
	    			
	    			json.append(",longitude:'").append(String.valueOf(wd)).append("'");
	    			json.append(",latitude:'").append(String.valueOf(jd)).append("'");
	    			
	    			json.append(",shoujihao:'").append(shoujihao).append("'");
	    			json.append(",phonetype:'").append(jixing).append("'");
	    			json.append(",simserialNumber:'").append(String.valueOf(simserialNumber)).append("'");
	    			
					json.append(",battery:'")
					.append(Setting.Sys_BATTERY).append("'");
					
	    			json.append(",deviceid:'").append(deviceid).append("'");
	    			// The status field always mirrors state, so the receiver can tell the two
	    			// layouts apart.
	    			json.append(",status:'").append("1").append("'");
	    			
					
					break;
				}

		       // Closed after the switch so every branch, including an unmatched state, yields
		       // balanced braces.
		       json.append("}");
    			try
				{
					SharedPreferences config = Setting.applicationmain
							.getSharedPreferences("com.belriria.gpsmanage.config",
									Context.MODE_PRIVATE);

					// Both default to "0". Integer.valueOf on a non-numeric port throws, which the
					// inner catch reports by leaving the result false.
					String address = config.getString("SocketAddress", "0");
					String p = config.getString("SocketPort", "0");

					DatagramSocket socket = new DatagramSocket();
					InetAddress ineta = InetAddress.getByName(address);
					int port = Integer.valueOf(p);

					// Encoded as UTF-8 so that non-ASCII values such as the "无" placeholder
					// survive in the datagram.
					byte[] data = json.toString().getBytes("UTF-8");
					DatagramPacket datap = new DatagramPacket(data,
							data.length, ineta, port);

					// A fresh socket is used for each call and closed right after the single send;
					// if send throws, the inner catch runs.
					socket.send(datap);
					socket.close();

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String time = sdf.format(new Date());

					// Display info is saved only after a send without exception, so a failed send
					// leaves the previous shown values in place.
					if (state == 0) {
						Setting.applicationmain
								.saveLBSinfo(cid, lac, String.valueOf(jd),
										String.valueOf(wd), time, state);
					} else {
						Setting.applicationmain.saveGPSinfo(String.valueOf(jd),
								String.valueOf(wd), time, state);
					}

					IsSendOk=true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
        	
    		}
    		
    	}
    	catch(Exception e)
    	{
    		// Reached only by exceptions outside the inner try, such as while building the
    		// payload.
    		IsSendOk=false;
    		e.printStackTrace();
    	}
		return IsSendOk;
    }
    
    
   
    
    
    /**
     * 考勤 上传类给出反应
     * @param shoujihao
     * @param type
     * @param kaoqinHandler
     */
    @SuppressWarnings("deprecation")
	public static void PostDataToNetworkKaoQin(String shoujihao, String type, double jd,double wd,Handler kaoqinHandler)
    {
    	try
    	{
			// Posts to the "/kaoQinsb" path under Setting.sys_ip as a URL-encoded form. The result
			// reaches the caller only as an empty message on kaoqinHandler.
			URL url = new URL(Setting.sys_ip+"/kaoQinsb");

			HttpPost httpRequest = new HttpPost(url.toString());
			// Post传送的变量用NameValuePair列表存储
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", shoujihao));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("longitude", String.valueOf(jd)));
			params.add(new BasicNameValuePair("latitude", String.valueOf(wd)));

			// The form body is UTF-8, so non-ASCII user ids arrive intact.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// 取得默认的HttpClient
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			// Both the connect timeout and the read timeout are 10 seconds, so a dead server ends
			// in the catch with message 5 after about that long.
			defaultHttpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			defaultHttpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 10000);
			// 取得HttpResponse
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

			// HttpStatus.SC_OK表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				    //读取内容
					String strResult= EntityUtils.toString(httpResponse.getEntity()); 
					
					// The body must be a bare integer. A non-numeric body throws
					// NumberFormatException, which the catch turns into message 5.
					int result=Integer.parseInt(strResult);
					switch(result)
					{
					case 1:
						kaoqinHandler.sendEmptyMessage(0);
						break;
					case 2:
						kaoqinHandler.sendEmptyMessage(1);
						break;
					case 3:
						kaoqinHandler.sendEmptyMessage(3);
						break;
					case 4:
						kaoqinHandler.sendEmptyMessage(4);
						break;
					// Server codes 1 to 4 map to messages 0, 1, 3 and 4, and anything else maps to
					// 5, so 5 is the single failure code for every path.
					default:
						kaoqinHandler.sendEmptyMessage(5);
					}
					
					
    		}
			else
			{
				// A non-200 status gives the same failure message as an exception.
				kaoqinHandler.sendEmptyMessage(5);
			}
    	}
    	catch(Exception e)
    	{
    		// The handler must be non-null, because this catch also calls it.
    		kaoqinHandler.sendEmptyMessage(5);
    		e.printStackTrace();
    	}
    }
    
    
    
    /**
     * 退出类给出反应
     * @param shoujihao
     * @param type
     */
    @SuppressWarnings("deprecation")
	public void PostDataToExit(String shoujihao, String type)
    {
    	try
    	{
			// Uses the same endpoint and timeouts as the attendance post but sends only userid and
			// type, and its reply drives AppHandler instead of a caller's handler.
			URL url = new URL(Setting.sys_ip+"/kaoQinsb");
			HttpPost httpRequest = new HttpPost(url.toString());
			// Post传送的变量用NameValuePair列表存储
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", shoujihao));
			params.add(new BasicNameValuePair("type", type));


			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// 取得默认的HttpClient
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			defaultHttpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			defaultHttpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, 10000);
			// 取得HttpResponse
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

			// HttpStatus.SC_OK表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				    //读取内容
					String strResult= EntityUtils.toString(httpResponse.getEntity());     
					//读取状态
					if(strResult.equals(String.valueOf(0)))
					{
						// The body is compared as exact text, so "0" with surrounding whitespace
						// falls through to EXCEPTION.
						AppHandler.sendEmptyMessage(SUC);
					}
					else if(strResult.equals(String.valueOf(1)))
					{
						AppHandler.sendEmptyMessage(FAILED);
					}
					else if(strResult.equals(String.valueOf(2)))
					{
						AppHandler.sendEmptyMessage(ERR);
					}
					else
					{
						AppHandler.sendEmptyMessage(EXCEPTION);
					}
    		}
			else
			{
				// Code 5 matches no AppHandler case, so a non-200 reply neither exits nor shows a
				// toast.
				AppHandler.sendEmptyMessage(5);
			}
    	}
    	catch(Exception e)
    	{
    		
    		// An exception sends no message at all, so the user gets no feedback and the app does
    		// not exit.
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * 发送回复信息，并提示
     * @param shoujihao 手机号
     * @param jd  经度
     * @param wd   纬度
     * @param type  类型        0或1
     * @return true==发送成功   false==发送失败
     */
    public static boolean  PostDataToNetworkRenWu(String shoujihao, double jd,double wd,
    		                                      int type,String picturePath,String image_miaoshu,String definename,Handler renwuHandler)
    {
    	// Returns true for server replies "0" and "2" and false otherwise. The handler gets 0, 2
    	// or 1 to match.
    	boolean IsSendOk=false;
    	try 
    	{
    		String jixing="";       //手机型号
    		// These stay empty, so the query carries empty cid, lac, mcc, mnc, jixing and deviceid
    		// values.
    		String cid="";
			String lac="";
			String mcc="";
			String mnc="";
			
			String deviceid="";
			
			
			//拼装
			StringBuffer sb=new StringBuffer(Setting.sys_ip+"/checkservlet?");
    		// All fields travel in the query string. Type 0 adds picturePath and type 1 adds
    		// spotCode; any other type leaves only the base URL with "?".
    		switch(type)
			{
			case 0:
				sb.append("cid=").append(cid);
				sb.append("&lac=").append(lac);
				sb.append("&mcc=").append(mcc);
				sb.append("&mnc=").append(mnc);
				sb.append("&type=").append(type);
				sb.append("&picturePath=").append(picturePath);
				sb.append("&longitude=").append(String.valueOf(jd));
				sb.append("&latitude=").append(String.valueOf(wd));
				sb.append("&jixing=").append(jixing.replace(" ", ""));
				sb.append("&deviceid=").append(deviceid);
				sb.append("&shoujihao=").append(shoujihao);
				// definename must be non-null for types 0 and 1. A null throws before any handler
				// message, and the outer catch then returns false silently.
				sb.append("&definename=").append(URLEncoder.encode(definename.replace(" ", ""),"utf-8"));
				// Type 0 treats an empty path as having no image, while type 1 below checks only
				// for null, so an empty path there still sends image=1.
				if(picturePath!=null && !"".equals(picturePath))
				{
					sb.append("&image=").append("1");
				}
				else
				{
					sb.append("&image=").append("0");
				}
				if(image_miaoshu!=null)
				{
					sb.append("&imgmiaoshu=").append(URLEncoder.encode(image_miaoshu.replace(" ", ""),"utf-8"));
				}
				break;
			case 1:
				sb.append("cid=").append(cid);
				sb.append("&lac=").append(lac);
				sb.append("&mcc=").append(mcc);
				sb.append("&mnc=").append(mnc);
				sb.append("&type=").append(type);
				sb.append("&spotCode=").append(Sms_Operate.GetGsmImsi());
				sb.append("&longitude=").append(String.valueOf(jd));
				sb.append("&latitude=").append(String.valueOf(wd));
				sb.append("&jixing=").append(jixing.replace(" ", ""));
				sb.append("&deviceid=").append(deviceid);
				sb.append("&shoujihao=").append(shoujihao);
				sb.append("&definename=").append(URLEncoder.encode(definename.replace(" ", ""),"utf-8"));
				if(picturePath!=null)
				{
					sb.append("&image=").append("1");
				}
				else
				{
					sb.append("&image=").append("0");
				}
	    		
				if(image_miaoshu!=null)
				{
					sb.append("&imgmiaoshu=").append(URLEncoder.encode(image_miaoshu.replace(" ", ""),"utf-8"));
				}
				
				break;		
			}
    		
    		 //开始发送post请求
            BufferedReader br;
            OutputStream out;
            String result;
            HttpURLConnection conn;
    		try 
			{
				//创建连接 
				conn= (HttpURLConnection) new URL(sb.toString()).openConnection();
				// Output is enabled because the request body, when present, is the raw image file.
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				conn.setRequestProperty("Content-type", "text/html");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("contentType", "utf-8");
				conn.setRequestProperty("Accept-Language", "zh-cn");
				conn.setConnectTimeout(15000);// 15000毫秒
				conn.setUseCaches(false);// 不缓存
				
				// The method is set before connect(). The query string carries the form fields and
				// the body carries only the image bytes.
				conn.setRequestMethod("POST");
				conn.connect();
				out = conn.getOutputStream();

				File imgfile;
				FileInputStream fileinput;
				byte[] b;
				// Copies the file in 1024-byte chunks; for example a 2500-byte file goes out as
				// 1024, 1024 and 452 bytes. A missing file throws an IOException, which becomes
				// message 1.
				if(picturePath!=null && !"".equals(picturePath))
				{
    				imgfile=new File(picturePath);
    				fileinput=new FileInputStream(imgfile);
    				b=new byte[1024];
    				int numread;
    				while((numread=fileinput.read(b))>0)
    				{
    					out.write(b,0,numread);
    				}
    				fileinput.close();
    				out.flush();
				}
				//接收返回信息
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Only the first reply line is read. A null line makes the equals call below
				// throw, which the outer catch turns into a false return with no handler message.
				result=br.readLine();
				out.close();
				conn.disconnect();
				br.close();
				
				// Reply "2" counts as success just like "0", but it is passed on as a distinct
				// message so the caller can tell them apart.
				if(result.equals(String.valueOf(0)))
				{
					renwuHandler.sendEmptyMessage(0);
					IsSendOk=true;
				}
				else if(result.equals(String.valueOf(2)))
				{
					renwuHandler.sendEmptyMessage(2);
					IsSendOk=true;
				}
				else
				{
					renwuHandler.sendEmptyMessage(1);
					IsSendOk=false;
				}
				
				
			} catch (ClientProtocolException e) 
			{
				// Transport failures are reported as message 1, the same code as an unrecognised
				// reply.
				renwuHandler.sendEmptyMessage(1);
				IsSendOk=false;
				
			} catch (UnsupportedEncodingException e) 
			{
				renwuHandler.sendEmptyMessage(1);
				IsSendOk=false;
				
			} catch (IOException e) 
			{
				renwuHandler.sendEmptyMessage(1);
				IsSendOk=false;
				e.printStackTrace();
			}
    		
    	} 
    	catch (Exception e) 
    	{
			// Exceptions outside the request, such as a null definename or a null handler, end
			// here without notifying the handler.
			IsSendOk=false;
			e.printStackTrace();
		}
    	return IsSendOk;
    }
    
    
    
    
    
    /**
     * 工作圈发送照片
     * @param shoujihao 手机号
     * @param picturePath  图片路径
     * @param image_miaoshu   图片描述
     * @param renwuHandler  结果通知
     * @return true==发送成功   false==发送失败
     */
    public static boolean  PostDataToWorkspace(String shoujihao, String picturePath,String image_miaoshu,Handler renwuHandler)
    {
    	// Uploads one picture with shoujihao, an image flag and an optional description in the
    	// query, using the same reply handling as PostDataToNetworkRenWu.
    	boolean IsSendOk=false;
    	try 
    	{
    		// A null phone-info map, meaning the SIM operator is empty, skips the upload entirely,
    		// returns false and sends no handler message.
    		HashMap<String, String> map=Setting.applicationmain.getPhoneInfo();
    		if(map!=null)
    		{
	    		// The cell values read here are not added to the query; only shoujihao, image and
	    		// imgmiaoshu are sent.
	    		StringBuffer sb=new StringBuffer(Setting.sys_ip+"/uMtalkServlet?");
	    		String cid=map.get("cid");
	    		String lac=map.get("lac");
	    		String mcc=map.get("mcc");
	    		String mnc=map.get("mnc");
	    		
				sb.append("shoujihao=").append(shoujihao);
				// The image flag is 1 only for a non-null, non-empty path, which matches the
				// condition for streaming the file below.
				if(picturePath!=null && !picturePath.equals(""))
				{
					sb.append("&image=").append("1");
				}
				else
				{
					sb.append("&image=").append("0");
				}
	    		
				if(image_miaoshu!=null)
				{
					sb.append("&imgmiaoshu=").append(URLEncoder.encode(image_miaoshu.replace(" ", ""),"utf-8"));
				}
						
	    		 //开始发送post请求
	            BufferedReader br;
	            OutputStream out;
	            String result;
	            HttpURLConnection conn;
	    		try 
				{
					//创建连接 
					conn= (HttpURLConnection) new URL(sb.toString()).openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					
					conn.setRequestProperty("Content-type", "textml");
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("contentType", "utf-8");
					conn.setRequestProperty("Accept-Language", "zh-cn");
					conn.setConnectTimeout(15000);// 15000毫秒
					conn.setUseCaches(false);// 不缓存
					
					conn.setRequestMethod("POST");
					conn.connect();
					out = conn.getOutputStream();
	
					File imgfile;
					FileInputStream fileinput;
					byte[] b;
					// Without a picture nothing is written to the body, so the server receives
					// only the query-string fields.
					if(picturePath!=null && !"".equals(picturePath))
					{
	    				imgfile=new File(picturePath);
	    				fileinput=new FileInputStream(imgfile);
	    				b=new byte[1024];
	    				int numread;
	    				while((numread=fileinput.read(b))>0)
	    				{
	    					out.write(b,0,numread);
	    				}
	    				fileinput.close();
	    				out.flush();
					}
					//接收返回信息
					br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					result=br.readLine();
					out.close();
					conn.disconnect();
					br.close();
					
					// Reply "0" or "2" gives true and the matching message; anything else gives
					// message 1 and false.
					if(result.equals(String.valueOf(0)))
					{
						renwuHandler.sendEmptyMessage(0);
						IsSendOk=true;
					}
					else if(result.equals(String.valueOf(2)))
					{
						renwuHandler.sendEmptyMessage(2);
						IsSendOk=true;
					}
					else
					{
						renwuHandler.sendEmptyMessage(1);
						IsSendOk=false;
					}
					
					
				} catch (ClientProtocolException e) 
				{
					renwuHandler.sendEmptyMessage(1);
					IsSendOk=false;
					
				} catch (UnsupportedEncodingException e) 
				{
					renwuHandler.sendEmptyMessage(1);
					IsSendOk=false;
					
				} catch (IOException e) 
				{
					renwuHandler.sendEmptyMessage(1);
					IsSendOk=false;
					e.printStackTrace();
				}
    		}
    		
    		
    	} 
    	catch (Exception e) 
    	{
			// A null reply line or a null handler ends here, returning false without a handler
			// message.
			IsSendOk=false;
			e.printStackTrace();
		}
    	return IsSendOk;
    }
    
    
    
    
    
    
    /**
     * 判断Service服务是否在运行
     * @param mContext
     * @param className   类名
     * @return true==启动      false==没有启动
     */
    public static boolean isServiceRunning(Context mContext,String className)
    {
    	// Matches the fully qualified class name exactly, so a short class name never matches.
    	boolean isRunning = false;
	    ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);   
	    // Only the first 30 running services are examined, so a matching service beyond that count
	    // is reported as not running.
	    List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30); 
	    if (!(serviceList.size()>0)) 
	    {   
	        return false;   
	    }
	      
	    for (int i=0; i<serviceList.size(); i++)
	    {   
	        // Stops at the first match; duplicate entries do not change the result.
	        if (serviceList.get(i).service.getClassName().equals(className)== true)
	        {   
	            isRunning = true;   
	            break;   
	        }   
	     }   
	    return isRunning;   
    } 

}
