/*
 * Loads the native library mycmp when the class is first used and exposes its four native
 * conversion methods.
 */
package com.cydatra.classic.system;

public class MyLib {
    static {
        System.loadLibrary("mycmp");
    }

    public static native byte[] encode1(String sSrc);
    public static native byte[] decode1(byte[] pSrc);
    public static native byte[] decode2(byte[] pSrc);
    public static native String decode6(String pSrc);
}
