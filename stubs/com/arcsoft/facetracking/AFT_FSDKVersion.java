// Stand-in for the face-tracking engine's version (a device vendor SDK): the engine fills nothing.
package com.arcsoft.facetracking;

public class AFT_FSDKVersion {
}
