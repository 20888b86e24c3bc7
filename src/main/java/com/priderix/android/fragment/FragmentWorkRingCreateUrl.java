/*
 * Lets the user write a link post with optional text. It registers with EventBus when its view is
 * created and unregisters in onDestroy. On a WorkRingCreateEvent, and only while visible, it
 * requires a non-blank URL. If the URL is blank it posts a WorkRingErrorEvent; otherwise it passes
 * the trimmed text and URL to WorkRingLogic.
 */
package com.priderix.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priderix.android.Logic.WorkRingLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.event.WorkRingCreateEvent;
import com.priderix.android.event.WorkRingErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentWorkRingCreateUrl extends BaseFragment{

    private View rootView;
    private EditText et_content;
    private EditText et_url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.fragment_work_ring_create_url, null);
        initView(rootView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册eventbus
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View rootView){
        et_content = (EditText) rootView.findViewById(R.id.et_content_fragment_wr_create_url);
        et_url = (EditText)rootView.findViewById(R.id.et_url_fragment_wr_create_url);
    }

    @Subscribe
    public void onEventWorkRingCreate(WorkRingCreateEvent event){
        if(!isHidden()) {
            // Only the URL is required; blank text is still accepted.
            if (et_url.getText().toString().trim().isEmpty()) {
                WorkRingErrorEvent err = new WorkRingErrorEvent("请填写要分享的链接地址");
                EventBus.getDefault().post(err);
            } else {
                // Type 2 is the link post and passes null instead of an image list.
                WorkRingLogic.newInstance().createWorkRing(2, et_content.getText().toString().trim(), null, et_url.getText().toString().trim());
            }
        }
    }
}
