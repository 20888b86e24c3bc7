/*
 * Lets the user choose between following the system locale, Chinese, or English, then applies and
 * saves the choice. The stored preference "Language" holds 0 for system default, 1 for Chinese and
 * 2 for English, and Chinese is the default when nothing is saved. Tapping a row only moves the
 * check mark and changes the in-memory language and the locale on config. The save action stores
 * the value, passes it to IMManager, applies config to the base context's resources, and restarts
 * MainActivity.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.ralnozo.ecloud.manager.IMManager;

import java.util.Locale;

public class LanguageActivity extends BaseSwipeActivity {
    private TextView tv_right;
    private RelativeLayout auto, china, english;
    private ImageView iv_auto, iv_china, iv_english;

    /**
     * Holds the pending choice code (0, 1 or 2). It is persisted only when save is tapped, so
     * backing out leaves the stored value unchanged.
     */
    private int language;
    /**
     * This is the Configuration object from the activity's Resources, edited in place. Its locale
     * tracks the highlighted row until the Configuration is applied on save.
     */
    Configuration config;
    Resources resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resource = getResources();
        config = resource.getConfiguration();
        setContentView(R.layout.activity_language);
        setHeadTitle(getString(R.string.setting_tv_language));
        setHeadBackBtn();
        tv_right = (TextView) findViewById(R.id.head_tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.text_save));

        auto = (RelativeLayout) findViewById(R.id.language_auto);
        china = (RelativeLayout) findViewById(R.id.language_china);
        english = (RelativeLayout) findViewById(R.id.language_english);

        iv_auto = (ImageView) findViewById(R.id.language_iv_auto);
        iv_china = (ImageView) findViewById(R.id.language_iv_china);
        iv_english = (ImageView) findViewById(R.id.language_iv_english);

        language = getSaveIntData("Language", 1);

        // Shows the check mark for the stored choice and loads the matching locale. An
        // unrecognised stored value marks no row and leaves the locale as it was.
        switch (language) {
            case 0:
                iv_auto.setVisibility(View.VISIBLE);
                config.locale = Locale.getDefault();
                break;
            case 1:
                iv_china.setVisibility(View.VISIBLE);
                config.locale = Locale.CHINA;
                break;
            case 2:
                iv_english.setVisibility(View.VISIBLE);
                config.locale = Locale.ENGLISH;
                break;
            default:
                break;
        }

        auto.setOnClickListener(clickListener);
        china.setOnClickListener(clickListener);
        english.setOnClickListener(clickListener);

        tv_right.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_tv_right:
                    saveData("Language", language);
                    if (GlobalPamas.COMPANY.equals("1")) {
                    } else {
                    }
                    // "auto" (0) is reported to the IM service as Chinese (1)
                    IMManager.getInstance().setLanguage(language != 0 ? language : 1);
                    // The metrics argument is null, so only the configuration is replaced. The new
                    // locale takes effect as MainActivity's screens are recreated.
                    getBaseContext().getResources().updateConfiguration(config, null);
                    Intent intent = new Intent();
                    intent.setClass(LanguageActivity.this, MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity instance has the
                    // activities above it cleared, and finishing this screen removes it as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    LanguageActivity.this.finish();
                    break;
                // Each row handler makes exactly one of the three marks visible and updates the
                // locale and code together, so the two stay in step.
                case R.id.language_auto:
                    iv_auto.setVisibility(View.VISIBLE);
                    iv_china.setVisibility(View.INVISIBLE);
                    iv_english.setVisibility(View.INVISIBLE);
                    config.locale = Locale.getDefault();
                    language = 0;
                    break;
                case R.id.language_china:
                    iv_auto.setVisibility(View.INVISIBLE);
                    iv_china.setVisibility(View.VISIBLE);
                    iv_english.setVisibility(View.INVISIBLE);
                    config.locale = Locale.CHINA;
                    language = 1;
                    break;
                case R.id.language_english:
                    iv_auto.setVisibility(View.INVISIBLE);
                    iv_china.setVisibility(View.INVISIBLE);
                    iv_english.setVisibility(View.VISIBLE);
                    config.locale = Locale.ENGLISH;
                    language = 2;
                    break;
                default:
                    break;
            }
        }
    };


}
