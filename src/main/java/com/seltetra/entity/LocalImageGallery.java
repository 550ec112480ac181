/*
 * Plain holder for an image gallery's name, database id and path.
 */
package com.seltetra.entity;

public class LocalImageGallery {

	public String   galleryName;

	public long     dbId;

	public String   filePath;

}
