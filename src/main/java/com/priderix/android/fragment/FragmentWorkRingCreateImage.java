/*
 * Lets the user write a work-ring post made of text and picked photos, then sends it when a
 * WorkRingCreateEvent arrives over EventBus. initView binds the grid adapter to the shared mList.
 * A tap on the last grid cell opens SelectPhotoDialog. onActivityResult decodes the returned paths
 * into bitmaps and appends them to mList. The event handler runs only while this fragment is
 * visible. It either posts a WorkRingErrorEvent or Base64-encodes every bitmap as JPEG and calls
 * WorkRingLogic.createWorkRing. The fragment registers with EventBus in onCreateView and
 * unregisters in onDestroy.
 */
package com.priderix.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.priderix.android.Logic.WorkRingLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.SelectPhotoDialog;
import com.priderix.android.adapter.FragmentWorkRingCreateImageAdapter;
import com.priderix.android.event.WorkRingCreateEvent;
import com.priderix.android.event.WorkRingErrorEvent;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.view.AllGridView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentWorkRingCreateImage extends BaseFragment{

    private View rootView;
    private EditText et_content;
    private AllGridView gv_imgs;
    private FragmentWorkRingCreateImageAdapter adapter;
    /**
     * Bitmaps shown by the grid. The adapter is built on this same list object, so additions
     * appear after notifyDataSetChanged.
     */
    private List<Bitmap> mList;

    private  final int WORK_RING_SELECT_PHOTO_REQUEST = 10010;
    /**
     * Total image allowance. The picker is asked only for what remains after subtracting the
     * images already in mList.
     */
    private int maxNum = 9;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_work_ring_create_image, null);
        initView(rootView);
        // The guard prevents a second register call, which EventBus rejects, when the view is
        // recreated while the fragment object lives on.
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
        et_content = (EditText) rootView.findViewById(R.id.et_fragment_wr_create_image);
        gv_imgs = (AllGridView) rootView.findViewById(R.id.gv_fragment_wr_create_image);
        mList = new ArrayList<>();
        adapter = new FragmentWorkRingCreateImageAdapter(getActivity(), mList);
        gv_imgs.setAdapter(adapter);
        gv_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the position equal to the grid's last child index opens the
                // picker. Other cells do nothing here.
                if(position ==parent.getChildCount()-1){
                    //调用相册
                    Intent intent = new Intent(getActivity(), SelectPhotoDialog.class);
                    // Example: with 3 images already added, the picker is told 9 - 3 = 6.
                    intent.putExtra("photoNum",maxNum-mList.size());
                    startActivityForResult(intent,WORK_RING_SELECT_PHOTO_REQUEST);
                }
            }
        });
    }

    // decode the picked file and add the bitmap to the list
    private void addBitmap2ImageView(ArrayList<Bitmap> list,String path) {
        if (!TextUtils.isEmpty(path)) {
            // Paths come back relative and are joined to BaseConstants.PHOT. An empty path is
            // skipped silently, while a file that fails to decode shows one error dialog for that
            // path.
            Bitmap bm = BitmapFactory.decodeFile(BaseConstants.PHOT + path);
            if(bm!=null){
                list.add(bm);
            }else{
                showConfirmDialog(null, getString(R.string.text_add_error));
            }
        }
    }

    @Subscribe
    public void onEventWorkRingCreate(WorkRingCreateEvent event){
        // Both create fragments receive the same WorkRingCreateEvent, and only the one not hidden
        // acts on it.
        if(!isHidden()) {
            // Rejects only when there are no images and the trimmed text is empty. Either one
            // alone is enough to post.
            if (mList.size()<=0 && et_content.getText().toString().trim().isEmpty()) {
                WorkRingErrorEvent err = new WorkRingErrorEvent("请添加分享的内容或图片");
                EventBus.getDefault().post(err);
            } else {
                ArrayList<String> images = new ArrayList<>();
                if (mList.size() > 0) {
                    for (Bitmap bMap : mList) {
                        // Quality depends on the total count: each image is JPEG 80 when two or
                        // more are attached, and JPEG 100 when there is just one.
                        images.add(bitmapToBase64(bMap, mList.size()));
                    }
                }
                // Type 1 is the image post, sent with trimmed text, the encoded list and an empty
                // URL.
                WorkRingLogic.newInstance().createWorkRing(1, et_content.getText().toString().trim(), images, "");
            }
        }
    }

    /**
     * Returns the bitmap compressed to JPEG and encoded with Base64.DEFAULT, which wraps lines.
     * Returns null when the bitmap is null or an IOException is caught.
     */
    private String bitmapToBase64(Bitmap bitmap, int listSize) {

        String reslut = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                if (listSize > 1) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                reslut = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reslut;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<String> pathList = new ArrayList<>();
        switch (requestCode) {
            case WORK_RING_SELECT_PHOTO_REQUEST:
                if(resultCode==Activity.RESULT_OK){
                    // The picker's selection is read from the photo_path extra. A null list leaves
                    // mList and the grid unchanged.
                    pathList = data.getStringArrayListExtra("photo_path");
                    if(pathList!=null){
                        ArrayList<Bitmap> list = new ArrayList<>();
                        for (String path : pathList) {
                            addBitmap2ImageView(list, path);
                        }
                        // Decoded bitmaps are gathered in a local list, appended in one step, and
                        // the grid is refreshed once.
                        mList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                }
                break;
        }
    }
}
