/*
 * Shows one contact's avatar full screen along with the contact's joined name. The image loads
 * through a tagged download helper backed by a shared bitmap cache, and onDestroy cancels requests
 * under that tag. Tapping the background closes the screen with a custom exit animation. The keep
 * button asks AddContacts for a reminder text and shows it in a confirm dialog.
 */
package com.priderix.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.R;
import com.priderix.android.utility.AddContacts;
import com.priderix.android.utility.BitmapCache;
import com.priderix.android.utility.Utils;

public class IconBGActivity extends BaseSwipeActivity {
    public final String TAG = "IconBGActivity";
    private LinearLayout ll_icon_big;
    private ImageView icon_bg;
    private TextView icon_name;
    private Button icon_keep;
    private Contact personsEntity;
    ImageDownloadLogic image;
    private String name;
    private String avatar;
    private String reminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_icon_bg);
        // The contact arrives as a Serializable extra under "icon". It may be null, and every use
        // below checks for that before reading fields.
        personsEntity = (Contact) getIntent().getSerializableExtra("icon");
        init();

        // A BaseSwipeActivity flag, set to false for this screen once the views are set up.
        isNeedLogin = false;
    }


    private void init() {
        ll_icon_big = (LinearLayout) findViewById(R.id.ll_icon_big);
        icon_bg = (ImageView) findViewById(R.id.icon_bg);
        icon_name = (TextView) findViewById(R.id.icon_name);
        icon_keep = (Button) findViewById(R.id.icon_keep);
        icon_keep.setOnClickListener(clickListener);
        ll_icon_big.setOnClickListener(clickListener);
        if (personsEntity != null) {
            name = Utils.jointName(personsEntity.last_name, personsEntity.first_name);
            avatar = personsEntity.avatar;
            icon_name.setText(name);
        }
        iconDate();
    }

    /**
     * A single listener serves both views and tells them apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_icon_big) {
                IconBGActivity.this.finish();
                overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
            }
            if (v.getId() == R.id.icon_keep) {
                // The string that queryContacts returns becomes the message of the confirm dialog,
                // and the dialog has no title.
                reminder = new AddContacts(TAG, IconBGActivity.this.getApplicationContext(), personsEntity).queryContacts();
                showConfirmDialog(null, reminder);
            }

        }
    };

    /**
     * Tries the contact's large avatar first, then the regular avatar. A null or whitespace-only
     * URL is skipped. With neither URL, or with no contact, the default image shows. A failed
     * download also falls back to the default through UpdateUIByError.
     */
    private void iconDate() {
        image = new ImageDownloadLogic(TAG, BitmapCache.getInstance()) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                super.UpdateUIBySucess(bitmap);
                icon_bg.setImageBitmap(bitmap);
            }

            @Override
            public void UpdateUIByError(VolleyError error) {
                super.UpdateUIByError(error);
                iconDefault();
            }
        };
        if (personsEntity != null) {
            if (personsEntity.avatar_big != null && !personsEntity.avatar_big.trim().equals("")) {
                image.downloadImage(personsEntity.avatar_big);
            } else if (avatar != null && !avatar.trim().equals("")) {
                image.downloadImage(avatar);
            } else {
                iconDefault();
            }
        } else {
            iconDefault();
        }


    }

    private void iconDefault() {
        icon_bg.setImageResource(R.drawable.default_no_sex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending downloads under this tag, so no callback sets a bitmap after the
        // activity is gone.
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
