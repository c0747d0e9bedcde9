/*
 * Holds the GLSL source of a pixellation fragment shader. The shader moves each texture coordinate
 * to the center of its block. The block size comes from fractionalWidthOfPixel horizontally,
 * divided by aspectRatio vertically.
 */
package com.alvilio.tsua.photo.frames.gpuimage;

public class GPUImagePixellateFilter {
    /**
     * Example with width 0.05 and aspect 1: a coordinate of 0.12 becomes 0.12 - mod(0.12, 0.05) =
     * 0.10, plus 0.025, giving 0.125. Every coordinate in the same block therefore samples one
     * texel.
     */
    public static final String IMAGE_PIXELATE_FILTER =
            "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    " uniform highp float fractionalWidthOfPixel;\n" +
                    " uniform highp float aspectRatio;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" +
                    "     \n" +
                    "     highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, samplePos );\n" +
                    " }\n" +
                    ");";

    private float fractionalWidthOfAPixel = 0.05f;
    private float aspectRatio;
}
