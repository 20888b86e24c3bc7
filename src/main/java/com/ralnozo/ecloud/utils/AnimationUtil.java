/*
 * Holds one pending pair of transition animation ids in static fields; setLayout stores them and
 * clear resets both to 0, meaning none is set.
 */
package com.ralnozo.ecloud.utils;

/**
 * 记下下一次离开界面时要用的切换动画，BaseFragment 在 onPause 时取用后清除
 */
public class AnimationUtil {
    public static int ANIM_IN = 0;
    public static int ANIM_OUT = 0;

    public static void setLayout(int in, int out) {
        ANIM_IN = in;
        ANIM_OUT = out;
    }

    public static void clear() {
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }
}
