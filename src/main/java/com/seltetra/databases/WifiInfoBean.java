/*
 * Holds one saved network name with its password, as WifiInfoManager reads it.
 */
package com.seltetra.databases;

public class WifiInfoBean {
	public String wifiName;
	public String wifiPwd;
}
