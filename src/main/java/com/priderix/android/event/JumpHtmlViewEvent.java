/*
 * Carries the URL to open and the module name that goes with it; both are stored exactly as given,
 * null included.
 */
package com.priderix.android.event;

/**
 * 打开网页 (推送点击)
 */
public class JumpHtmlViewEvent {
    public String url;
    public String moduleName;

    public JumpHtmlViewEvent(String url, String moduleName) {
        this.url = url;
        this.moduleName = moduleName;
    }
}
