/*
 * Exposes instance methods implemented in a native library. The static block loads that library
 * once, when the class is initialised, and fails with UnsatisfiedLinkError if it cannot be found.
 */
package util;

/**
 * Native interface to the "spro" library.
 */
public class Spro {

    static {
        System.loadLibrary("spro");
        System.out.println("Native library loaded");
    }

    public native int initSpro();

    public native String getSproCompany();

    public native int getSproDay();

    public native int getSproMonth();

    public native int getSproYear();

    public native int setSpro(String company, int day, int month, int year);

    public native void closeSpro();
}
