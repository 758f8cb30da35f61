/*
 * Local variant of the online push service. Each start command rereads the push list from the
 * first line of notify.txt in the app's data directory and rebuilds the items from it; the list
 * has the same format as the online one.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileReader;

// 本地消息推送: notify.txt 里是与在线推送同样格式的列表
public class TorlenorPushService extends TorlenorPushServiceOnline
{
	@SuppressLint("SdCardPath")
	@Override
	public void runTaskMsg()
	{
		try (BufferedReader br = new BufferedReader(new FileReader("/data/data/" + this.getPackageName() + "/notify.txt"))) {
			this.pushListJson = br.readLine();
			buildPushItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		runTaskMsg();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
