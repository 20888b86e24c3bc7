package com.ralnozo.ecloud.link.method;

import android.database.Cursor;

/**
 * Reads a cursor that dbAction closes afterwards, so the cursor must not be kept past parse.
 */
public interface CursorParser {
    void parse(Cursor cursor);
}
