/*
 * Names the two download types; getType maps code 0x2 to wifi and every other code, including 0x1,
 * to nomal.
 */
package com.seltetra.download;

public enum DownloadType {

	nomal(0x1),wifi(0x2);
	public final int TYPE_CODE;
	private DownloadType(int code){
		TYPE_CODE = code;
	}
	
	public static DownloadType getType(int code){
		DownloadType type = nomal;
		switch (code) {
		case 0x2:
			type = wifi;
			break;
		default:
			break;
		}
		return type;
	}
}
