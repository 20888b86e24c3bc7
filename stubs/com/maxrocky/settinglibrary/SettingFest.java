// Stand-in for the settings library's shared constants (com.maxrocky.settinglibrary).
package com.maxrocky.settinglibrary;

public class SettingFest {

    /** Authority of the app's MyContentProvider, as declared in the manifest. */
    public static final String MyContentProvider_Authority = "com.priderix.android.MyContentProvider";

    /** Action of the meeting broadcast; FloatActivity also compares its "action" extra with it. */
    public static final String action_Meeting = "com.priderix.android.action.MEETING";

    /** Extra key for the meeting data; FloatActivity reads that data as "location". */
    public static final String MEETING_DATA_KEY = "location";

    /** Action started to pick a file to send in a chat. */
    public static final String file_action = "com.priderix.android.action.FILE_SELECT";

    /** Password used for the IM login. */
    public static final String IM_pwd = "YOUR_IM_PASSWORD";

    /** The user's level_auth from the profile; set at login. */
    public static int jobLevel = 0;
}
