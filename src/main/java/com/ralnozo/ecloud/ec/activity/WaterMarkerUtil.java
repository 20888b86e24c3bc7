/*
 * Builds a watermark overlay. It inflates the water_marker layout, finds its
 * WaterMarkerRecyclerView and fills it through a GridLayoutManager and a WaterMarkerAdapter that
 * repeats one text in every cell. The overloads differ in where the parent comes from (the
 * activity's content frame or a given view) and in the text (the caller's string, or the app name
 * plus the logged-in user code). The cell count is columns per row times rows in the general
 * overloads, and is fixed at 5 in the last two.
 */
package com.ralnozo.ecloud.ec.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;

public class WaterMarkerUtil {
    /**
     * Inflating with attachToRoot true returns the parent itself; the recycler view found inside
     * it is what gets returned. numPerLine is the grid's span count, so 4 and 4 give 16 cells.
     */
    public static View init(FrameLayout parent, String content, int numPerLine, int numColumn) {
        Context context = parent.getContext();
        FrameLayout view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.water_marker, parent, true);
        WaterMarkerRecyclerView recyclerView = (WaterMarkerRecyclerView) view.findViewById(R.id.water_marker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, numPerLine));
        recyclerView.setAdapter(new WaterMarkerAdapter(context, content, numPerLine * numColumn));
        return recyclerView;
    }

    public static View init(Activity activity, String content, int numPerLine, int numColumn) {
        FrameLayout parent = (FrameLayout) activity.findViewById(android.R.id.content);
        return init(parent, content, numPerLine, numColumn);
    }

    public static View init(FrameLayout parent, String content) {
        return init(parent, content, 4, 4);
    }

    public static View init(Activity activity, String content) {
        return init(activity, content, 4, 4);
    }

    /**
     * The layout is inflated detached and then added as the content frame's last child, so it
     * draws above the activity's views. With 4 spans and 5 cells, the grid holds one full row plus
     * one cell of a second row.
     */
    public static void init(Activity activity) {
        String usercode = ECloudApp.i().getLoginInfo().getUsercode();
        String content = String.format("\n%s\n\n%s"
                , activity.getString(R.string.app_name)
                , usercode);

        FrameLayout parent = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout view = (FrameLayout) LayoutInflater.from(activity)
                .inflate(R.layout.water_marker, parent, false);
        WaterMarkerRecyclerView recyclerView = (WaterMarkerRecyclerView) view.findViewById(R.id.water_marker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(new WaterMarkerAdapter(activity, content, 5));
        parent.addView(view);
        System.out.println("children : " + parent.getChildCount());
    }

    public static View init(Activity activity, View parent) {
        String usercode = ECloudApp.i().getLoginInfo().getUsercode();
        String content = String.format("\n%s\n\n%s"
                , activity.getString(R.string.app_name)
                , usercode);

        Context context = parent.getContext();
        // Attaching to the parent makes inflate return the parent itself, which is cast to
        // RelativeLayout and returned. The parent must therefore be a RelativeLayout.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.water_marker, (ViewGroup) parent, true);
        WaterMarkerRecyclerView recyclerView = (WaterMarkerRecyclerView) view.findViewById(R.id.water_marker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(new WaterMarkerAdapter(context, content, 5));
        return view;
    }
}
