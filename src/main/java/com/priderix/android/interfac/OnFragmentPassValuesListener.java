/*
 * Callback through which a fragment hands a selected Dept to its listener.
 */
package com.priderix.android.interfac;

import com.priderix.android.DBmodel.Dept;

public interface OnFragmentPassValuesListener {
    public void onPassValues(Dept dept);
}
