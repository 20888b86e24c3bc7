package com.ralnozo.ecloud.link;

import com.maxrocky.settinglibrary.SettingFest;

/**
 * Result keys and actions shared with the link layer. The file-select action comes from the
 * settings library.
 */
public interface LinkConstant {

    String FORWARD_RESULT = "result";
    int FORWARD_SUCCESS = 0;

    String ACTION_FILE_SELECT = SettingFest.file_action;
}
