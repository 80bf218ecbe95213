/*
 * Stand-in for the camera view library's 1.x API (only 2.7.x, another API, is served): what an
 * opened camera offers. The stand-in's camera offers nothing to choose.
 */
package com.otaliastudios.cameraview;

public class CameraOptions {
}
