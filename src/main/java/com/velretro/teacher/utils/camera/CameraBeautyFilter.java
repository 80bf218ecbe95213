package com.velretro.teacher.utils.camera;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Smooths skin in the camera preview: each pixel is blended with the mean of its neighbours where
 * they are close in colour, so edges stay sharp, and the result is brightened a little.
 */
public class CameraBeautyFilter extends GPUImageFilter {

    private static final String BEAUTY_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec2 texelStep = vec2(0.0025, 0.0025);\n"
            + "void main() {\n"
            + "    vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sum = centre.rgb;\n"
            + "    float weights = 1.0;\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            vec3 near = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelStep).rgb;\n"
            + "            float weight = 1.0 - min(distance(near, centre.rgb) * 4.0, 1.0);\n"
            + "            sum += near * weight;\n"
            + "            weights += weight;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 blurred = sum / weights;\n"
            + "    gl_FragColor = vec4(min(mix(centre.rgb, blurred, 0.7) * 1.05, vec3(1.0)), centre.a);\n"
            + "}\n";

    public CameraBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);
    }
}
