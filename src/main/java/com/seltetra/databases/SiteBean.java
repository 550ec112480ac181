/*
 * Serializable holder for one site entry, whose toString prints id, rowUrl, name, nameMd5, iconUrl
 * and updateTime after a leading newline.
 */
package com.seltetra.databases;

import java.io.Serializable;

public class SiteBean implements Serializable{
	public int id;
	public String name;
	public String nameMd5;
	public String iconUrl;
	public byte[] picBuffer;
	public boolean selected = false;
	public String rowUrl;
	public int iconColor;
	public long updateTime;

	@Override
	public String toString() {
		return String
				.format("\n id:%d ## rowUrl:%s,name is %s ## nameMd5 is %s ## icon url is %s ##update time is :%s",
						id, rowUrl, name, nameMd5, iconUrl, updateTime + "");
	}
}
