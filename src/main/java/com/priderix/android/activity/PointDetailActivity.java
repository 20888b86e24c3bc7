/*
 * Shows who liked an item as one line of comma-separated names, built from the contact list passed
 * in the starting intent under "point_detail". Each name is a clickable span that opens
 * ContactsDetailsActivity for that contact, and the trailing separator is trimmed after all names
 * are joined.
 */
package com.priderix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;

import java.util.ArrayList;

/**
 * 点赞详情列表
 */
public class PointDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout head_bt_back;
    private TextView tv_title;
    private TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("点赞详情");
        head_bt_back = (LinearLayout) findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.VISIBLE);
        tv_name = (TextView) findViewById(R.id.tv_name_point_detail);

    }

    private void initData() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // The extra must hold an ArrayList of Contact for this cast to succeed.
        contacts = (ArrayList<Contact>) getIntent().getSerializableExtra("point_detail");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Contact c : contacts) {
            builder.append(clickableName(c));
        }

        // Each name adds ", ", so the last two characters are that separator: for contacts A and B
        // the text "A, B, " becomes "A, B". An empty list gives empty text, which fails the check,
        // so nothing is deleted.
        if (builder.toString().trim().endsWith(",")) {
            builder.delete(builder.length() - 2, builder.length());
        }

        tv_name.setText(builder);
        // Without LinkMovementMethod the ClickableSpan objects are drawn but never receive taps.
        tv_name.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString clickableName(final Contact contact) {

        SpannableString spannableString = new SpannableString(contact.all_name + ", ");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (contact != null) {
                    intent2ContactsDetail(contact);
                }
            }

            @Override
            @SuppressLint("ResourceType")
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link colour and underline so names use the comment name
                // colour.
                ds.setColor(getResources().getColor(R.color.comment_name_color));
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        // The span covers the whole string, separator included, so tapping the comma after a name
        // also opens that contact.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;

    }

    private void intent2ContactsDetail(Contact at) {
        Intent intent = new Intent(this, ContactsDetailsActivity.class);

        // The contact is passed as an extra under the key "asd", and the receiving activity has to
        // read that same key.
        intent.putExtra("asd", at);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_bt_back:
                finish();
                break;
        }
    }
}
