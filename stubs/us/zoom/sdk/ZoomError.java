// Stand-in for the meeting SDK's error codes (a host SDK that needs a licence).
package us.zoom.sdk;

public final class ZoomError {

    /** Reported by initialize and returned by start/join: this stand-in is never authorised. */
    public static final int ZOOM_ERROR_NOT_AUTHORIZED = 1;

    private ZoomError() {
    }
}
