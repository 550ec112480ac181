/*
 * Plain holder for a local video's name, paths, duration and thumbnail bitmap.
 */
package com.seltetra.entity;

import android.graphics.Bitmap;

public class LocalEntityVideo {

    public String name;

    public String path;

    public String thumnailPath;

    public long duration;

    public Bitmap bitmap;
}
