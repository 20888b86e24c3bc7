/*
 * Serializable wrapper for the data list of HomeModuleEntity items.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.List;

public class HomeEntity implements Serializable {

    public List<HomeModuleEntity> data;

}
