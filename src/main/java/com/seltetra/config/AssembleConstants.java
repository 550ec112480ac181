/*
 * Compile-time switches held as public static final booleans, plus sOpenXLog, which is public and
 * non-final, so code can change it.
 */
package com.seltetra.config;

public class AssembleConstants {
	public static final boolean debug = false;
    public static final boolean isAppCanUpdate = true;
    public static final boolean sexy = false;
    public static final boolean isHyppTv = false;
    // 纯搜索版本。
    public static final boolean isPureSearch = false;
    // PC模式
    public static final boolean sFullsite = true;
    public static boolean sOpenXLog = false;
}
