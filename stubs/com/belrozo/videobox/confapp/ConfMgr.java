// Stand-in for the meeting SDK's conference manager (a host SDK that needs a licence):
// it only keeps the anonymous-question setting.
package com.belrozo.videobox.confapp;

public final class ConfMgr {

    /** Command that allows anonymous questions. */
    public static final int CMD_ALLOW_ASK_QUESTION_ANONYMOUSLY = 106;
    /** Command that disallows anonymous questions. */
    public static final int CMD_DISALLOW_ASK_QUESTION_ANONYMOUSLY = 107;

    private static ConfMgr instance;

    private boolean allowAskQuestionAnonymously;

    private ConfMgr() {
    }

    public static synchronized ConfMgr getInstance() {
        if (instance == null) {
            instance = new ConfMgr();
        }
        return instance;
    }

    public boolean isAllowAskQuestionAnonymously() {
        return allowAskQuestionAnonymously;
    }

    /** Returns whether the command was handled. */
    public boolean handleConfCmd(int cmd) {
        switch (cmd) {
            case CMD_ALLOW_ASK_QUESTION_ANONYMOUSLY:
                allowAskQuestionAnonymously = true;
                return true;
            case CMD_DISALLOW_ASK_QUESTION_ANONYMOUSLY:
                allowAskQuestionAnonymously = false;
                return true;
            default:
                return false;
        }
    }
}
