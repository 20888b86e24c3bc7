// Stand-in for the meeting SDK (a host SDK that needs a licence): it never authorises.
package us.zoom.sdk;

import android.content.Context;

public final class ZoomSDK {

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService();
    private final InMeetingService inMeetingService = new InMeetingService();
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /** No licence can be had here, so the listener is always told the SDK is not authorised. */
    public void initialize(Context context, String appKey, String appSecret, String domain,
            ZoomSDKInitializeListener listener) {
        if (listener != null) {
            listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_NOT_AUTHORIZED, 0);
        }
    }

    public boolean isInitialized() {
        return false;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }

    public String getVersion(Context context) {
        return "";
    }
}
