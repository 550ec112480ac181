/*
 * Enum singleton that builds a DexClassLoader for classes in an APK or jar file.
 */
package com.seltetra.videoGetter;

import dalvik.system.DexClassLoader;

public enum DynamicJarLoader {

    INSTANCE;


    public DexClassLoader getDexClassLoader(String apkPath, String dexPath, String libPath, ClassLoader parent) {
        return new DexClassLoader(apkPath, dexPath, libPath, parent);
    }

}
