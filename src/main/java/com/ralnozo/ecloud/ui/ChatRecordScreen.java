/*
 * Declares a chat record view that adds nothing beyond getUiScreen from Screen.
 */
package com.ralnozo.ecloud.ui;

public interface ChatRecordScreen extends Screen{
}
