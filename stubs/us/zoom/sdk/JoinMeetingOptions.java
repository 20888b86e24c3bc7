// Stand-in for the meeting SDK's join options (a host SDK that needs a licence).
package us.zoom.sdk;

public class JoinMeetingOptions {

    public String participant_id;
    public boolean no_audio;
    public boolean no_video;
    public int meeting_views_options;
    public String webinar_token;
}
