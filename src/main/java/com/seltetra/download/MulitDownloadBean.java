/*
 * Carries one download task through a Parcel, between beans and between the package's queues. The
 * Parcel constructor and writeToParcel move every field in one fixed order. copyTo and getCopy
 * clone a whole task, while copyDownloadDataTo moves only the progress, so a held copy can follow
 * a running task. Equality and hash go only by the file UID, so two beans with different progress
 * compare equal. The packed state int is built and split only through the DownloadState and
 * ChildState helpers.
 */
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
	/**
	 * A new bean reads back as STATE_INIT. The field holds the packed form, so read it through
	 * getDownloadState or getChildStateInt rather than comparing it with a state id.
	 */
	private int downloadState = DownloadState.STATE_INIT.id;
	/**
	 * The Parcel write, copyTo's readers and getDownloadTypeInt all read TYPE_CODE from this field
	 * directly. It must therefore stay non-null, and the default keeps that true unless a setter
	 * passes null.
	 */
	private DownloadType downloadType = DownloadType.nomal;
	private int currentLength;
	private int contentLength;
	private int speed;
	private long createTime;

	/**
	 * Stored in the table's common_str_N and common_int_N columns: an app's package name, version
	 * name and version code, and spare slots named after their columns.
	 */
	private String packageName, commonStr2, versionName, commonStr4, commonStr5, commonStr6, commonStr7, commonStr8;
	private int versionCode, commonInt2, commonInt3, commonInt4, commonInt5, commonInt6;

	/**
	 * Start flags read by the work handler: 1 adds the task paused, 2 skips the mobile-data limit.
	 */
	private long startState;
	/**
	 * -1 puts the task at the head of the wait queue.
	 */
	private int queuePosition;

	public MulitDownloadBean() {
	}

	/**
	 * The fields are read in exactly the order writeToParcel writes them. A new field must go at
	 * the same position in both methods, or every later field is read from the wrong slot.
	 */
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
		// The type travels as its TYPE_CODE and is mapped back through DownloadType.getType, the
		// same call setDownloadTypeInt uses.
		downloadType = DownloadType.getType(in.readInt());
		currentLength = in.readInt();
		contentLength = in.readInt();
		speed = in.readInt();
		createTime = in.readLong();
		packageName = in.readString();
		commonStr2 = in.readString();
		versionName = in.readString();
		commonStr4 = in.readString();
		commonStr5 = in.readString();
		commonStr6 = in.readString();
		commonStr7 = in.readString();
		commonStr8 = in.readString();
		versionCode = in.readInt();
		commonInt2 = in.readInt();
		commonInt3 = in.readInt();
		commonInt4 = in.readInt();
		commonInt5 = in.readInt();
		commonInt6 = in.readInt();
		// startState is written as a long, so it must be read with readLong. A readInt here would
		// shift queuePosition onto the wrong bytes.
		startState = in.readLong();
		queuePosition = in.readInt();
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
		// This throws if downloadType was set to null.
		dest.writeInt(downloadType.TYPE_CODE);
		dest.writeInt(currentLength);
		dest.writeInt(contentLength);
		dest.writeInt(speed);
		dest.writeLong(createTime);
		dest.writeString(packageName);
		dest.writeString(commonStr2);
		dest.writeString(versionName);
		dest.writeString(commonStr4);
		dest.writeString(commonStr5);
		dest.writeString(commonStr6);
		dest.writeString(commonStr7);
		dest.writeString(commonStr8);
		dest.writeInt(versionCode);
		dest.writeInt(commonInt2);
		dest.writeInt(commonInt3);
		dest.writeInt(commonInt4);
		dest.writeInt(commonInt5);
		dest.writeInt(commonInt6);
		dest.writeLong(startState);
		dest.writeInt(queuePosition);
	}

	@Override
	public int describeContents() {
		// 0 because no field is a file descriptor.
		return 0;
	}

	/**
	 * Android finds this field by the name CREATOR, which must be public and static, to rebuild
	 * beans from a Parcel.
	 */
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
		// TextUtils.equals counts two null UIDs as equal, so any two beans without a UID are
		// equal. hashCode gives 0 for both, which keeps the two methods consistent.
		return TextUtils.equals(getUUID(), ((MulitDownloadBean) o).getUUID());
	}

	@Override
	public int hashCode() {
		// The hash follows fileUID, so a bean kept in a hashed set or map is found only under the
		// UID it had when it was added there.
		return getUUID() == null ? 0 : getUUID().hashCode();
	}

	/**
	 * The copy shares the String references, which is harmless because strings are immutable.
	 * Later progress changes on either bean do not reach the other.
	 */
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
		bean.packageName = packageName;
		bean.commonStr2 = commonStr2;
		bean.versionName = versionName;
		bean.commonStr4 = commonStr4;
		bean.commonStr5 = commonStr5;
		bean.commonStr6 = commonStr6;
		bean.commonStr7 = commonStr7;
		bean.commonStr8 = commonStr8;
		bean.versionCode = versionCode;
		bean.commonInt2 = commonInt2;
		bean.commonInt3 = commonInt3;
		bean.commonInt4 = commonInt4;
		bean.commonInt5 = commonInt5;
		bean.commonInt6 = commonInt6;
		bean.startState = startState;
		bean.queuePosition = queuePosition;
		// The progress fields are copied last, through the same method that copies them alone, so
		// both paths share one list of them.
		copyDownloadDataTo(bean);
	}

	/**
	 * Copies the progress only: state, lengths and speed.
	 */
	public void copyDownloadDataTo(MulitDownloadBean bean) {
		// The packed int is copied whole, child flags included.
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
		// The state id already sits in the high bits, so an OR joins it with the child part. For
		// example, a state id of 0x00020000 and child flags 0x0001 store 0x00020001.
		downloadState = state.id | ChildState.getChildStateInt(childState);
	}

	public int getDownloadStateInt() {
		return downloadState;
	}

	public void setDownloadStateInt(int downloadState) {
		// The int is stored as given, without splitting or masking, so it must already hold both
		// the state id and the child flags.
		this.downloadState = downloadState;
	}

	public int getChildStateInt() {
		// The whole packed int goes to the helper, which returns only the child part of it.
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
		// An int code, such as a stored column value, is mapped to its DownloadType.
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

	public long getStartState() {
		return startState;
	}

	/**
	 * -1 asks for the head of the wait queue, as the field's comment says.
	 */
	public int getQueuePosition() {
		return queuePosition;
	}

	public void setQueuePosition(int queuePosition) {
		this.queuePosition = queuePosition;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * This accessor and the other commonStr and commonInt accessors read and write their field
	 * without checks. copyTo and the Parcel carry each of these fields along with the rest.
	 */
	public String getCommonStr2() {
		return commonStr2;
	}

	public void setCommonStr2(String commonStr2) {
		this.commonStr2 = commonStr2;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCommonStr4() {
		return commonStr4;
	}

	public void setCommonStr4(String commonStr4) {
		this.commonStr4 = commonStr4;
	}

	public String getCommonStr5() {
		return commonStr5;
	}

	public void setCommonStr5(String commonStr5) {
		this.commonStr5 = commonStr5;
	}

	public String getCommonStr6() {
		return commonStr6;
	}

	public void setCommonStr6(String commonStr6) {
		this.commonStr6 = commonStr6;
	}

	public String getCommonStr7() {
		return commonStr7;
	}

	public void setCommonStr7(String commonStr7) {
		this.commonStr7 = commonStr7;
	}

	public String getCommonStr8() {
		return commonStr8;
	}

	public void setCommonStr8(String commonStr8) {
		this.commonStr8 = commonStr8;
	}

	/**
	 * The version code takes the first int slot, next to the version name in the string slots.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getCommonInt2() {
		return commonInt2;
	}

	public void setCommonInt2(int commonInt2) {
		this.commonInt2 = commonInt2;
	}

	public int getCommonInt3() {
		return commonInt3;
	}

	public void setCommonInt3(int commonInt3) {
		this.commonInt3 = commonInt3;
	}

	public int getCommonInt4() {
		return commonInt4;
	}

	public void setCommonInt4(int commonInt4) {
		this.commonInt4 = commonInt4;
	}

	public int getCommonInt5() {
		return commonInt5;
	}

	public void setCommonInt5(int commonInt5) {
		this.commonInt5 = commonInt5;
	}

	public int getCommonInt6() {
		return commonInt6;
	}

	/**
	 * This is the last spare int slot. A new slot needs the Parcel constructor, writeToParcel and
	 * copyTo updated together.
	 */
	public void setCommonInt6(int commonInt6) {
		this.commonInt6 = commonInt6;
	}
}
