/*
 * Loads the native CydavioJniLibrary when the class initialises; both static methods are
 * implemented natively.
 */
package com.cydavio.library.jni;

public class CydavioJniLibrary {

    static {
        System.loadLibrary("CydavioJniLibrary");
    }

    public native static String encodeRiViews(String gvId);

    public native static String md5(String invalue);

}
