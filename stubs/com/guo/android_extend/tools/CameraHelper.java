// Stand-in for android_extend's camera helper (a third-party library): touch to focus.
package com.guo.android_extend.tools;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

public class CameraHelper {

    private static final int AREA_HALF = 100;

    /**
     * On a touch down, focuses the camera on the touched point (mapped from the view to the
     * camera's -1000..1000 area) and reports to the callback.
     */
    public static void touchFocus(Camera camera, MotionEvent event, View v, Camera.AutoFocusCallback callback) {
        if (camera == null || event.getAction() != MotionEvent.ACTION_DOWN
                || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        int x = (int) (event.getX() * 2000 / v.getWidth()) - 1000;
        int y = (int) (event.getY() * 2000 / v.getHeight()) - 1000;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            Rect area = new Rect(clamp(x - AREA_HALF), clamp(y - AREA_HALF), clamp(x + AREA_HALF), clamp(y + AREA_HALF));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        camera.cancelAutoFocus();
        camera.autoFocus(callback);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
