/*
 * Global mutable debug switch, false until some code sets it.
 */
package com.seltetra.tats;

public class ZBuildConfig {
    public static boolean sdebug;
}
