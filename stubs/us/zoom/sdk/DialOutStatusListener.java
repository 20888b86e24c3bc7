// Stand-in for the meeting SDK's dial-out callback (a host SDK that needs a licence).
package us.zoom.sdk;

public interface DialOutStatusListener {
}
