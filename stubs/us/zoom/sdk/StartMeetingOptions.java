// Stand-in for the meeting SDK's start options (a host SDK that needs a licence).
package us.zoom.sdk;

public class StartMeetingOptions {

    public String participant_id;
    public boolean no_audio;
    public boolean no_video;
    public int invite_options;
    public int meeting_views_options;
}
