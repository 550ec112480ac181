package com.seltetra.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One download task as the download package, the database and listeners see it. The task key
 * (UUID) is the file UID: callers pass the same string as "uuid" to pause and to delete, and the
 * temp file is "<UUID>.tmp". The state int holds the DownloadState id in the high 16 bits and the
 * ChildState flags in the low 16 bits.
 */
public class MulitDownloadBean implements Parcelable {

	private int id;
	private String fileUID;
	private int filetype;
	private String downloadUrl;
	private String filename;
	private String path;
	private String name;
	private String fileFrom;
	private int downloadState = DownloadState.STATE_INIT.id;
	private DownloadType downloadType = DownloadType.nomal;
	private int currentLength;
	private int contentLength;
	private int speed;
	private long createTime;

	private String str1, str2, str3, str4, str5, str6, str7, str8;
	private int int1, int2, int3, int4, int5, int6;

	/**
	 * Start flags read by the work handler: 1 adds the task paused, 2 skips the mobile-data limit.
	 */
	private long cacheLong1;
	/**
	 * -1 puts the task at the head of the wait queue.
	 */
	private int cacheInt2;

	public MulitDownloadBean() {
	}

	protected MulitDownloadBean(Parcel in) {
		id = in.readInt();
		fileUID = in.readString();
		filetype = in.readInt();
		downloadUrl = in.readString();
		filename = in.readString();
		path = in.readString();
		name = in.readString();
		fileFrom = in.readString();
		downloadState = in.readInt();
		downloadType = DownloadType.getType(in.readInt());
		currentLength = in.readInt();
		contentLength = in.readInt();
		speed = in.readInt();
		createTime = in.readLong();
		str1 = in.readString();
		str2 = in.readString();
		str3 = in.readString();
		str4 = in.readString();
		str5 = in.readString();
		str6 = in.readString();
		str7 = in.readString();
		str8 = in.readString();
		int1 = in.readInt();
		int2 = in.readInt();
		int3 = in.readInt();
		int4 = in.readInt();
		int5 = in.readInt();
		int6 = in.readInt();
		cacheLong1 = in.readLong();
		cacheInt2 = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(fileUID);
		dest.writeInt(filetype);
		dest.writeString(downloadUrl);
		dest.writeString(filename);
		dest.writeString(path);
		dest.writeString(name);
		dest.writeString(fileFrom);
		dest.writeInt(downloadState);
		dest.writeInt(downloadType.TYPE_CODE);
		dest.writeInt(currentLength);
		dest.writeInt(contentLength);
		dest.writeInt(speed);
		dest.writeLong(createTime);
		dest.writeString(str1);
		dest.writeString(str2);
		dest.writeString(str3);
		dest.writeString(str4);
		dest.writeString(str5);
		dest.writeString(str6);
		dest.writeString(str7);
		dest.writeString(str8);
		dest.writeInt(int1);
		dest.writeInt(int2);
		dest.writeInt(int3);
		dest.writeInt(int4);
		dest.writeInt(int5);
		dest.writeInt(int6);
		dest.writeLong(cacheLong1);
		dest.writeInt(cacheInt2);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MulitDownloadBean> CREATOR = new Creator<MulitDownloadBean>() {
		@Override
		public MulitDownloadBean createFromParcel(Parcel in) {
			return new MulitDownloadBean(in);
		}

		@Override
		public MulitDownloadBean[] newArray(int size) {
			return new MulitDownloadBean[size];
		}
	};

	public String getUUID() {
		return fileUID;
	}

	/**
	 * Copies (getCopy) and database rows of one task are equal, so queues and notify lists find
	 * them by UUID.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MulitDownloadBean)) {
			return false;
		}
		return TextUtils.equals(getUUID(), ((MulitDownloadBean) o).getUUID());
	}

	@Override
	public int hashCode() {
		return getUUID() == null ? 0 : getUUID().hashCode();
	}

	public MulitDownloadBean getCopy() {
		MulitDownloadBean copy = new MulitDownloadBean();
		copyTo(copy);
		return copy;
	}

	/**
	 * Copies every field into bean.
	 */
	public void copyTo(MulitDownloadBean bean) {
		bean.id = id;
		bean.fileUID = fileUID;
		bean.filetype = filetype;
		bean.downloadUrl = downloadUrl;
		bean.filename = filename;
		bean.path = path;
		bean.name = name;
		bean.fileFrom = fileFrom;
		bean.downloadType = downloadType;
		bean.createTime = createTime;
		bean.str1 = str1;
		bean.str2 = str2;
		bean.str3 = str3;
		bean.str4 = str4;
		bean.str5 = str5;
		bean.str6 = str6;
		bean.str7 = str7;
		bean.str8 = str8;
		bean.int1 = int1;
		bean.int2 = int2;
		bean.int3 = int3;
		bean.int4 = int4;
		bean.int5 = int5;
		bean.int6 = int6;
		bean.cacheLong1 = cacheLong1;
		bean.cacheInt2 = cacheInt2;
		copyDownloadDataTo(bean);
	}

	/**
	 * Copies the progress only: state, lengths and speed.
	 */
	public void copyDownloadDataTo(MulitDownloadBean bean) {
		bean.downloadState = downloadState;
		bean.currentLength = currentLength;
		bean.contentLength = contentLength;
		bean.speed = speed;
	}

	public DownloadState getDownloadState() {
		return DownloadState.getState(downloadState);
	}

	/**
	 * Clears the child flags, since their bits mean different things in each state.
	 */
	public void setDownloadState(DownloadState state) {
		setDownloadState(state, ChildState.CHILD_EMPTY.id);
	}

	public void setDownloadState(DownloadState state, int childState) {
		downloadState = state.id | ChildState.getChildStateInt(childState);
	}

	public int getDownloadStateInt() {
		return downloadState;
	}

	public void setDownloadStateInt(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getChildStateInt() {
		return ChildState.getChildStateInt(downloadState);
	}

	public DownloadType getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(DownloadType downloadType) {
		this.downloadType = downloadType;
	}

	public int getDownloadTypeInt() {
		return downloadType.TYPE_CODE;
	}

	public void setDownloadTypeInt(int code) {
		downloadType = DownloadType.getType(code);
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileUID() {
		return fileUID;
	}

	public void setFileUID(String fileUID) {
		this.fileUID = fileUID;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileFrom() {
		return fileFrom;
	}

	public void setFileFrom(String fileFrom) {
		this.fileFrom = fileFrom;
	}

	public int getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(int currentLength) {
		this.currentLength = currentLength;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCacheLong1() {
		return cacheLong1;
	}

	public int getCacheInt2() {
		return cacheInt2;
	}

	public void setCacheInt2(int cacheInt2) {
		this.cacheInt2 = cacheInt2;
	}

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}

	public String getStr3() {
		return str3;
	}

	public void setStr3(String str3) {
		this.str3 = str3;
	}

	public String getStr4() {
		return str4;
	}

	public void setStr4(String str4) {
		this.str4 = str4;
	}

	public String getStr5() {
		return str5;
	}

	public void setStr5(String str5) {
		this.str5 = str5;
	}

	public String getStr6() {
		return str6;
	}

	public void setStr6(String str6) {
		this.str6 = str6;
	}

	public String getStr7() {
		return str7;
	}

	public void setStr7(String str7) {
		this.str7 = str7;
	}

	public String getStr8() {
		return str8;
	}

	public void setStr8(String str8) {
		this.str8 = str8;
	}

	public int getInt1() {
		return int1;
	}

	public void setInt1(int int1) {
		this.int1 = int1;
	}

	public int getInt2() {
		return int2;
	}

	public void setInt2(int int2) {
		this.int2 = int2;
	}

	public int getInt3() {
		return int3;
	}

	public void setInt3(int int3) {
		this.int3 = int3;
	}

	public int getInt4() {
		return int4;
	}

	public void setInt4(int int4) {
		this.int4 = int4;
	}

	public int getInt5() {
		return int5;
	}

	public void setInt5(int int5) {
		this.int5 = int5;
	}

	public int getInt6() {
		return int6;
	}

	public void setInt6(int int6) {
		this.int6 = int6;
	}
}
