package com.ralnozo.ecloud.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResultTest {

    // J41: a failed IM login is reported with the text that its result code maps to
    @Test
    public void loginFailureCodesMapToTheirTexts() {
        assertEquals("成功", Result.ResultMessage.get(Result.RESULT_SUCCESS));
        assertEquals("无效密码", Result.ResultMessage.get(Result.RESULT_INVALIDPASSWD));
        assertEquals("无效用户", Result.ResultMessage.get(Result.RESULT_INVALIDUSER));
        // RESULT_FORBIDDEN is put twice: the later text wins
        assertEquals("禁用用户", Result.ResultMessage.get(Result.RESULT_FORBIDDEN));
        // RESULT_NOVGROUP shares code 9 with RESULT_NETWORK
        assertEquals("网络异常", Result.ResultMessage.get(Result.RESULT_NOVGROUP));
        // codes without a text give null, so callers need a fallback
        assertNull(Result.ResultMessage.get(Result.RESULT_NOGROUP));
    }
}
