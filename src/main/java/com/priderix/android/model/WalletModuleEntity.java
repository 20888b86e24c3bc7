/*
 * Describes one entry by an int icon, a name, a web address and a Class.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class WalletModuleEntity implements Serializable {
    public int m_icon;
    public String m_name;
    public String h5_address;
    public Class<?> cls;
}
