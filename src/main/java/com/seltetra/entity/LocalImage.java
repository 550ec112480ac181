/*
 * Parcelable record of one image file, so it can be passed between Android components; CREATOR
 * rebuilds it from a Parcel filled by writeToParcel.
 */
package com.seltetra.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalImage implements Parcelable {

	public String fileName;

	public String filePath;

	public long dbId;

	public long modifyDate;

	public String thumnailPath;

	public static final Creator<LocalImage> CREATOR = new Creator<LocalImage>() {

		@Override
		public LocalImage[] newArray(int size) {
			return new LocalImage[size];
		}

		@Override
		public LocalImage createFromParcel(Parcel p) {
			return new LocalImage(p);
		}
	};

	public LocalImage() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: two strings, two longs, then a
	 * string. Changing one side without the other misreads the parcel.
	 */
	protected LocalImage(Parcel in) {
		fileName = in.readString();
		filePath = in.readString();
		dbId = in.readLong();
		modifyDate = in.readLong();
		thumnailPath = in.readString();
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeLong(dbId);
		dest.writeLong(modifyDate);
		dest.writeString(thumnailPath);

	}
}
