/*
 * Serializable description of a media file or folder, with its category, size, dates and flags for
 * selection, visibility and access.
 */
package com.seltetra.entity;

import java.io.Serializable;

public class MediaFileInfo implements Serializable {
    /**
     * A fixed serial version keeps already serialized instances readable while the fields stay
     * compatible.
     */
    private static final long  serialVersionUID = 401314654472890540L;

    public enum FileCategory implements Serializable {
        Music, Video, Picture, Doc, Apk, Other, Albums, PicBack
    }

    /**
     * Paths and name start as empty strings, not null; fileType stays null until assigned.
     */
    public String folderPath       = "";
    public String filePath         = "";
    public String fileName         = "";
    public FileCategory fileType;
    public long   ModifiedDate;
    public long   fileSize;
    public long   dbId;
    public long   duration;
    public int    Count;                        /* 该文件夹内子文件的总数 */
    public boolean Selected;
    public boolean isHidden;  /* 该文件夹是否被隐藏 */

    public boolean canRead;
    public boolean canWrite;
}
