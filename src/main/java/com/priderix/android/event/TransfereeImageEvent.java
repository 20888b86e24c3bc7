/*
 * Event whose constructor copies its three arguments into public fields: the tapped index, the
 * post's image list and the grid view that holds them.
 */
package com.priderix.android.event;

import android.widget.GridView;

import com.priderix.android.model.WorkRingImageEntity;

import java.util.ArrayList;

/**
 * 查看圈子大图：position 为点击的图片，gv 为九宫格
 */
public class TransfereeImageEvent {
    public int position;
    public ArrayList<WorkRingImageEntity> imgList;
    public GridView gv;

    public TransfereeImageEvent(int position, ArrayList<WorkRingImageEntity> imgList, GridView gv) {
        this.position = position;
        this.imgList = imgList;
        this.gv = gv;
    }
}
