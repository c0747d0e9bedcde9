/*
 * Builds an emboss effect on a 3x3 convolution filter by turning one intensity value into a
 * kernel. The value is kept in a field so that onInit can apply it again once the base filter is
 * initialized.
 */
package com.alvilio.tsua.photo.frames.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(final float intensity) {
        super();
        mIntensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        setIntensity(mIntensity);
    }

    public void setIntensity(final float intensity) {
        mIntensity = intensity;
        // The weights add up to 1 for any intensity (-2i - i - i + 1 + i + i + 2i = 1), so flat
        // areas keep their brightness. At intensity 1 the kernel is [-2, -1, 0, -1, 1, 1, 0, 1,
        // 2].
        setConvolutionKernel(new float[] {
                -2.0f * intensity, -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, 2.0f * intensity
        });
    }

    public float getIntensity() {
        return mIntensity;
    }
}
