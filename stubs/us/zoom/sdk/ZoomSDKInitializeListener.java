// Stand-in for the meeting SDK's initialisation callback (a host SDK that needs a licence).
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {

    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
