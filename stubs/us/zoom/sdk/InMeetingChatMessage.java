// Stand-in for the meeting SDK's chat message (a host SDK that needs a licence).
package us.zoom.sdk;

public class InMeetingChatMessage {
}
