package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.priderix.android.AppHost;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J25: on a phone set to Chinese, settings -> language -> English -> save keeps 2 under
    // "Language", tells the IM module (its language index 1) and restarts the main screen, which
    // comes up in English
    @Test
    @Config(qualifiers = "zh-rCN")
    public void choosingEnglishKeepsItAndRestartsTheMainScreen() throws Exception {
        LanguageActivity language = openLanguageScreen();
        assertEquals(0, imLanguage());
        language.findViewById(R.id.language_english).performClick();
        language.findViewById(R.id.head_tv_right).performClick();

        assertEquals(2, prefs("TAHOE_SP").getInt("Language", -1));
        assertEquals(1, imLanguage());
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(language.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Locale.ENGLISH, main.getResources().getConfiguration().locale);
        assertEquals(1, GlobalPamas.language);
    }

    // J25: "automatic" is kept as 0 but reported to the IM module as Chinese (on an English phone,
    // whose IM language starts as English)
    @Test
    public void automaticIsReportedToImAsChinese() throws Exception {
        LanguageActivity language = openLanguageScreen();
        assertEquals(1, imLanguage());
        language.findViewById(R.id.language_english).performClick();
        language.findViewById(R.id.language_auto).performClick();
        language.findViewById(R.id.head_tv_right).performClick();

        assertEquals(0, prefs("TAHOE_SP").getInt("Language", -1));
        assertEquals(0, imLanguage());
    }

    /** Logs in, then main screen -> me -> settings -> language, through the real screens. */
    private static LanguageActivity openLanguageScreen() throws Exception {
        Intent toMain = MyFeedbackTest.logIn(false);
        // the workbench's meeting ticker animates without end: frames only when the clock moves
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        main.findViewById(R.id.bt_set).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        MySetActivity settings = Robolectric.buildActivity(MySetActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.language).performClick();
        Intent toLanguage = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(LanguageActivity.class, toLanguage).setup().get();
    }

    /** The IM module's language index, as it keeps it for its next start (0 Chinese, 1 English). */
    private static int imLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        return prefs(app.getString(com.ralnozo.ecloud.R.string.packagename)).getInt("lang_select_index", -1);
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
