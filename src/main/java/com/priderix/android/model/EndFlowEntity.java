/*
 * Serializable holder for a list of URL strings in m_url.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 审批结束时的邮件附件
 */

public class EndFlowEntity implements Serializable {
    public ArrayList<String> m_url;

}
