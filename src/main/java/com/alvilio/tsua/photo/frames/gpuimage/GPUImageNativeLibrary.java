/*
 * Declares native conversions from YUV bytes to packed int pixels, and loads their shared library
 * when the class initializes.
 */
package com.alvilio.tsua.photo.frames.gpuimage;

public class GPUImageNativeLibrary {

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    static {
        System.loadLibrary("com.tppm.photo.frames.template.gpuimage-library");
    }
}
