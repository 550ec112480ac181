/*
 * Two update paths held as string constants, each relative and starting with a slash.
 */
package com.seltetra.config;

public final class Configuration {
	// 升级地址
	public final static String APP_VERSION_UPDATE_URL = "/tubecast_upgrade";

	// SDK升级地址
	public final static String SDK_VERSION_UPDATE_URL = "/tubicast_youtubesdk_upgrade";
}
