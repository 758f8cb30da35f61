/*
 * Wraps an order JSON string passed in by the game and reads single fields from it on demand. Each
 * getter reads its key afresh, stores the value in the matching field and returns it. When the key
 * is missing or has the wrong type, the exception is printed and the field's previous value is
 * returned. That value is the default (0 or an empty string) unless an earlier call succeeded.
 * getServerIp and getChannel keep no field and return null instead.
 */
package com.torlenor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {

	private int serverId = 0;
	private JSONObject json;
	private String playerName = "";
	private String roleName = "";
	private String playerId = "";
	private String zoneName = "";
	private int playerLevel = 0;
	private int vipLevel = 0;
	private int sequence = 0;
	private int quantity = 0;
	private String serverName = "";
	private int status = 0;
	private String productId = "";
	private String currency = "";
	private String notifyUrl = "";
	private int count = 0;
	private double productPrice = 0;
	private String order = "";
	private String sign = "";
	private String roleId = "";
	private String extra = "";
	
	public OrderInfo(String strJson){
		try {
			// A malformed string is only printed here, and json then stays null.
			json = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getServerId(){
		try {
			// Key names are case-sensitive: serverID, playerID and productID use an upper-case ID.
			serverId = json.getInt("serverID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverId;
	}

	public String getPlayerId() {
		try {
			playerId = json.getString("playerID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerId;
	}
	
	public int getPlayerLevel() {
		try {
			playerLevel = json.getInt("playerLevel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerLevel;
	}
	
	public String getProductId() {
		try {
			productId = json.getString("productID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productId;
	}
	
	public double getProductPrice() {
		try {
			productPrice = json.getInt("productPrice");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productPrice;
	}
	
	public String getOrder() {
		try {
			order = json.getString("order");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}
	
	public String getServerIp() {
		// Starts as null, so a missing key yields null rather than an empty string.
		String serverIp = null;
		try {
			serverIp = json.getString("serverIp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverIp;
	}
	
	public String getChannel() {
		String channel = null;
		try {
			channel = json.getString("channel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	public String getExtra() {
		// This value is the nested JSON text that startPay parses for wallet settings.
		try {
			extra = json.getString("extra");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extra;
	}
}
