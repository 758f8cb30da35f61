/*
 * Runs as a sticky background service that fetches a push schedule from a server and posts local
 * notifications when scheduled times arrive. Connection settings come from Message.txt in the
 * app's data directory, read on create and on every start command. runTaskMsg posts a signed
 * request, keeps the returned list in pushListJson and has buildPushItems turn it into PushItem
 * entries. A one-minute loop calls runTask to fire due entries, and a four-hour loop refreshes the
 * list. runTask and buildPushItems are synchronized on the service, so the list is never rebuilt
 * while it is being walked.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TorlenorPushServiceOnline extends Service
{
	/**
	 * Connection settings loaded from Message.txt; while serverIP is empty, runTaskMsg sends
	 * nothing.
	 */
	private String appVersionCode = "" ;
	private String appVersionName = "" ;
	private String appChannel = "" ;
	private String serverIP = "";
	private String sessionKey = "";
	private String signKey = "";
	int ID = 0 ;
	String pushListJson = "" ;
	NotificationManager mNotificationManager = null;
	Notification notify = null;
	PendingIntent pi = null ;
	/**
	 * Periods in milliseconds: 604,800,000 for a week and 86,400,000 for a day. Both fit in int,
	 * so the int product is exact before it is widened to long.
	 */
	long week_delta = 1000*3600*24*7 ;
	long day_delta = 1000*3600*24*1 ;
	
	/**
	 * Schedule shared by runTask and buildPushItems. It stays null until buildPushItems first
	 * runs; until then runTask throws, the mTask loop catches the exception, and it tries again a
	 * minute later.
	 */
	List<PushItem> pushItems = null;

	/**
	 * Set in onCreate, so GetInstance returns null until the service has been created.
	 */
	protected static TorlenorPushServiceOnline mInstance;
	
	public static TorlenorPushServiceOnline GetInstance()
	{
		return mInstance;
	}
	
	/**
	 * Interrupts are only logged: an interrupt ends the current wait early, and the caller's loop
	 * keeps going.
	 */
	public static void sleep(long millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override 
	public IBinder onBind(Intent intent) 
	{ 
		return null; 
	} 
	
	@SuppressLint("SdCardPath")
	@Override 
	public void onCreate() 
	{  
		System.out.println("PushService::onCreate");
		super.onCreate(); 
		mInstance = this;
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The file must hold one JSON object on its first line with versionCode, versionName,
        // serverIP, sessionKey, signKey and torlenorChannel. A missing key throws, and fields
        // assigned before it keep their new values.
        File messageFile = new File("/data/data/" + this.getPackageName() + "/Message.txt");
        if(messageFile.exists())
        {
            try (BufferedReader br = new BufferedReader(new FileReader(messageFile))) {
                String content = br.readLine();
                JSONObject jsonParser = new JSONObject(content);
                this.appVersionCode = jsonParser.getString("versionCode");
                this.appVersionName = jsonParser.getString("versionName");
                this.serverIP = jsonParser.getString("serverIP");
				this.sessionKey = jsonParser.getString("sessionKey");
				this.signKey = jsonParser.getString("signKey");
				this.appChannel = jsonParser.getString("torlenorChannel");
            }catch (Exception e)
            {
               e.printStackTrace();
            }
        }
        else
        {
            System.out.println("file not existed");
        }
		// Two endless threads: mTask checks the schedule every minute, and mTaskMsg refreshes it
		// every four hours, starting immediately.
		new Thread(null, mTask, "getPushMessage").start();
		new Thread(null, mTaskMsg, "getPushMessageOnline").start();

	}	
	
	@Override 
	public void onDestroy()
	{ 
		super.onDestroy(); 
		// Asks for this same service to be started again as soon as it is destroyed.
		startService(new Intent(this, getClass()));
	} 
	
	@SuppressLint("SdCardPath")
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId)
	{ 
		System.out.println("PushService::onStartCommand");
        // Same read as in onCreate, so changes to Message.txt take effect on the next start
        // request.
        File messageFile = new File("/data/data/" + this.getPackageName() + "/Message.txt");
        if(messageFile.exists())
        {
            try (BufferedReader br = new BufferedReader(new FileReader(messageFile))) {
                String content = br.readLine();
                JSONObject jsonParser = new JSONObject(content);
                this.appVersionCode = jsonParser.getString("versionCode");
                this.appVersionName = jsonParser.getString("versionName");
                this.serverIP = jsonParser.getString("serverIP");
				this.sessionKey = jsonParser.getString("sessionKey");
				this.signKey = jsonParser.getString("signKey");
				this.appChannel = jsonParser.getString("torlenorChannel");
                // Fetches the schedule at once on its own thread, separately from the four-hour
                // loop, so network work stays off the caller's thread.
                new Thread(null, new Runnable() {
					@Override
					public void run() {
						try 
						{
							runTaskMsg();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}, "PushMessage").start();
            }catch (Exception e)
            {
               e.printStackTrace();
            }
        }
        else
        {
            System.out.println("file not existed");
        }
		
        return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	Runnable mTask = new Runnable()
	{
		@Override
		public void run() 
		{
			while(true)
			{
				try 
				{
					runTask();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				sleep(1000*60*1);//1 minute
			}
		}
	};	
	
	public synchronized void runTask()
	{
		System.out.println("PushServiceOnline::runTask");
		long timeNow = System.currentTimeMillis();
		
		// Walks the shared list while holding the instance lock, so buildPushItems cannot clear it
		// partway through.
		Iterator<PushItem> it = pushItems.iterator();
		while(it.hasNext())
		{
			PushItem item = it.next();
			if(item.type.equals("1"))
			{
				// A repeating entry advances nextTime by one period per firing. An entry overdue
				// by several periods therefore fires once per one-minute tick until nextTime
				// passes now. The notification id is item.id, so each firing replaces the earlier
				// notification with that id.
				if(timeNow>=item.nextTime)
				{
					item.nextTime+=item.delta;
			        Intent intent = new Intent(this, AppActivity.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        // Tapping the notification reopens AppActivity; FLAG_ACTIVITY_SINGLE_TOP
			        // reuses an instance that is already at the top.
			        pi = PendingIntent.getActivity(this, 0, intent, 0);
			        notify = new Notification.Builder(this)
			        	.setAutoCancel(true)
			        	.setTicker(item.text)
			        	.setSmallIcon(R.drawable.ic_launcher_s)
			        	.setContentTitle(item.title)
			        	.setContentText(item.text)
			        	.setDefaults(Notification.DEFAULT_ALL)
			        	.setWhen(System.currentTimeMillis())
			        	.setContentIntent(pi)
			        	.build();
			        mNotificationManager.notify(item.id, notify);
			        System.out.println("PushService::runTask itemid="+item.id);
				}

			}
			else if(item.type.equals("2"))
			{
				// A one-shot date entry is removed through the iterator before notifying, so it
				// fires once and the loop can go on.
				if(timeNow>=item.nextTime)
				{
					it.remove();
			        Intent intent = new Intent(this, AppActivity.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        pi = PendingIntent.getActivity(this, 0, intent, 0);
			        notify = new Notification.Builder(this)
			        	.setAutoCancel(true)
			        	.setTicker(item.text)
			        	.setSmallIcon(R.drawable.ic_launcher_s)
			        	.setContentTitle(item.title)
			        	.setContentText(item.text)
			        	.setDefaults(Notification.DEFAULT_ALL)
			        	.setWhen(System.currentTimeMillis())
			        	.setContentIntent(pi)
			        	.build();
			        mNotificationManager.notify(item.id, notify);
			        System.out.println("PushService::runTask itemid="+item.id);
				}

			}
		}

	}
	
	Runnable mTaskMsg = new Runnable()
	{
		@Override
		public void run() 
		{
			while(true)
			{
				try 
				{
					runTaskMsg();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				sleep(1000*3600*4);//4 hours
			}
		}
	};
	
	public void runTaskMsg() throws JSONException
	{
		// Nothing is fetched until serverIP has been loaded from Message.txt.
		if(this.serverIP.length() >0)
		{

			System.out.println("PushServiceOnline::runTaskMsg");
			long time = System.currentTimeMillis();
			String url = "https://"+serverIP+"/gundam/player/push/queryInfo";
			Map<String, String> params = new HashMap<String, String>();
			params.put("appVersion",this.appVersionName);
			params.put("appVersionCode",this.appVersionCode);
			params.put("sessionKey",this.sessionKey);
			params.put("channel",this.appChannel);
			params.put("time",time + "");
			params.put("format","json");
			// The signature covers every other parameter, so it must be computed after they are
			// all added and before the request is sent.
			params.put("sig", TorlenorUtils.getSig(params, this.signKey));
			// Returns null on a non-200 status or a network failure, which leads to the else
			// branch below.
			String result = TorlenorUtils.httpPost(url,params);
			if(null != result && result.length() > 0)
			{
				JSONObject json = new JSONObject(result);
				// A missing key throws JSONException out of runTaskMsg; the caller's catch logs
				// it, and the previous schedule stays in place.
				int errorCode = json.getInt("errorCode");
				if (errorCode != 0) {
					Log.e("TorlenorPushServiceOnline", "errorCode:" + errorCode);
				} else {
					// The result value is read as text and parsed again; playerPushInfoOutList is
					// kept as text for buildPushItems to parse.
					result = json.getString("result");
					json = new JSONObject(result);
					this.pushListJson = json.getString("playerPushInfoOutList");
					System.out.println("TorlenorPushServiceOnline:" + pushListJson);

					// Replaces the whole schedule, and every firing time is recomputed from now.
					buildPushItems();
				}

			}	
			else
			{
				Log.i("TorlenorPushServiceOnline", "result:" + result);
			}
		}

	}

	// 由 pushListJson 里的推送列表生成 pushItems
	synchronized void buildPushItems() throws JSONException
	{
		// server day 1..7 = Monday..Sunday
		int[] weekDays;
		weekDays = new int[7];
		weekDays[0] = Calendar.MONDAY;
		weekDays[1] = Calendar.TUESDAY;
		weekDays[2] = Calendar.WEDNESDAY;
		weekDays[3] = Calendar.THURSDAY;
		weekDays[4] = Calendar.FRIDAY;
		weekDays[5] = Calendar.SATURDAY;
		weekDays[6] = Calendar.SUNDAY;
		// Reuses one list object and empties it, so entries from the previous fetch are dropped,
		// including one-shot dates that have not fired yet.
		if(pushItems == null)
		{
			pushItems = new ArrayList<PushItem>();
		}
		pushItems.clear();
		long timeNow = System.currentTimeMillis();
		// Ids restart at 1 on every rebuild and count generated items, not server entries: a
		// weekly entry with three days takes three ids.
		int itemId = 0;
		JSONArray itemList = new JSONArray(pushListJson);
		for(int i=0;i<itemList.length();i++)
		{
			JSONObject j = itemList.getJSONObject(i);
			// Entries without id or type are skipped; the server id itself is never copied into an
			// item.
			if(j.has("id") && j.has("type"))
			{
				if(j.get("type").toString().equals("1"))//day and week
				{
					if(j.has("days") && j.getString("days").length() > 0)
					{
						JSONArray daysList = j.getJSONArray("days");
						String timeStr = j.get("time").toString();
						// time is hhmmss, so "083000" gives 8:30:00. A shorter string throws and
						// aborts the rebuild, leaving only the items added so far.
						int hour = Integer.parseInt(timeStr.substring(0, 2));
						int minute = Integer.parseInt(timeStr.substring(2, 4));
						int second = Integer.parseInt(timeStr.substring(4, 6));
						for(int k=0;k<daysList.length();k++)
						{
							int day = Integer.parseInt(daysList.get(k).toString());
							// Days outside 1..7 are skipped without notice.
							if(day>=1 && day<=7)
							{
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(timeNow);
								// Moves to that weekday within the current calendar week, keeping
								// the current milliseconds. If that instant has already passed,
								// one week is added. For example, on a Wednesday, day 1 at 083000
								// falls in the past and becomes next Monday 8:30.
								calendar.set(Calendar.DAY_OF_WEEK, weekDays[day-1]);
								calendar.set(Calendar.HOUR_OF_DAY, hour);
								calendar.set(Calendar.MINUTE, minute);
								calendar.set(Calendar.SECOND, second);
								long nextTime = calendar.getTimeInMillis();
								if(timeNow>nextTime)
								{
									nextTime += week_delta ;
								}
								PushItem item = new PushItem();
								itemId++;
								item.id = itemId ;
								item.type = j.get("type").toString();
								item.title = j.get("title").toString();
								item.text = j.get("text").toString();
								item.nextTime = nextTime;
								item.delta = week_delta;
								pushItems.add(item);
							}
						}
	
					}
					else
					{
						// Without days, this is a daily entry at hhmmss today, or tomorrow if that
						// time has already passed.
						String timeStr = j.get("time").toString();
						int hour = Integer.parseInt(timeStr.substring(0, 2));
						int minute = Integer.parseInt(timeStr.substring(2, 4));
						int second = Integer.parseInt(timeStr.substring(4, 6));
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(timeNow);
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.SECOND, second);
						long nextTime = calendar.getTimeInMillis();
						if(timeNow>nextTime)
						{
							nextTime += day_delta ;
						}
						PushItem item = new PushItem();
						itemId++;
						item.id = itemId ;
						item.type = j.get("type").toString();
						item.title = j.get("title").toString();
						item.text = j.get("text").toString();
						item.nextTime = nextTime;
						item.delta = day_delta;
						pushItems.add(item);								
					}

				}
				else if(j.get("type").toString().equals("2"))//date
				{		
					String timeStr = j.get("time").toString();
					// time is YYYYMMDDhhmmss; the month is converted to Calendar's zero-based
					// value below.
					int year = Integer.parseInt(timeStr.substring(0, 4));
					int month = Integer.parseInt(timeStr.substring(4, 6));
					int day = Integer.parseInt(timeStr.substring(6, 8));
					int hour = Integer.parseInt(timeStr.substring(8, 10));
					int minute = Integer.parseInt(timeStr.substring(10, 12));
					int second = Integer.parseInt(timeStr.substring(12, 14));
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(timeNow);
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month-1);//0=Jan
					calendar.set(Calendar.DAY_OF_MONTH, day);
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, second);
					long nextTime = calendar.getTimeInMillis();
					// Dates already in the past are dropped. delta is set, but runTask removes
					// type "2" entries after their single firing.
					if(timeNow<nextTime)
					{
						PushItem item = new PushItem();									
						itemId++;
						item.id = itemId ;
						item.type = j.get("type").toString();
						item.title = j.get("title").toString();
						item.text = j.get("text").toString();
						item.nextTime = nextTime;
						item.delta = week_delta;
						pushItems.add(item);
					}						
				}						
			}
		}					
	}
	
	/**
	 * One scheduled notification. Type "1" repeats every delta milliseconds; type "2" fires once
	 * at nextTime, which is in epoch milliseconds.
	 */
	static class PushItem
	{
		public int id = 0 ;
		public String type = "" ;
		public String title = "" ;
		public String text = "" ;
		public long nextTime = 0 ;
		public long delta = 0 ;
	}
	
}
