package com.ralnozo.ecloud.link.method;

import android.database.Cursor;

/**
 * Supplies the cursor for dbAction. A null cursor is passed to the parser as it is.
 */
public interface CursorFactory {
    Cursor getCursor();
}
