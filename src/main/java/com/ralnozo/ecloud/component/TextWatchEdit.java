/*
 * A TextWatcher that limits an EditText to a maximum length and, when given a TextView, shows the
 * count as length/max. After each change it cuts any extra text down to the first max characters.
 * It then puts the cursor back at its old position, or at the new end if that position is past it.
 */
package com.ralnozo.ecloud.component;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class TextWatchEdit implements TextWatcher {
    private int mMaxLength;
    private TextView mTextView;
    private EditText mEditText;

    public TextWatchEdit(int pMaxLength, EditText pEditText) {
        mMaxLength = pMaxLength;
        mEditText = pEditText;
    }

    public TextWatchEdit(int pMaxLength, EditText pEditText, TextView pTextView) {
        this(pMaxLength, pEditText);
        mTextView = pTextView;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter uses s, the text as changed and before any cutting below.
        if (mTextView != null) {
            StringBuffer tBuffer = new StringBuffer();
            tBuffer.append(s.length());
            tBuffer.append("/");
            tBuffer.append(mMaxLength);
            mTextView.setText(tBuffer.toString());
        }
        Editable tEditable = mEditText.getText();
        int tOldLength = tEditable.length();
        if (tOldLength > mMaxLength) {
            // The cursor end is read before setText, because setText replaces the text and resets
            // the selection.
            int tSelection = Selection.getSelectionEnd(tEditable);
            int tNewLength = 0;
            String tOldString = tEditable.toString();
            String tNewString = tOldString.substring(0, mMaxLength);
            mEditText.setText(tNewString);
            tEditable = mEditText.getText();
            tNewLength = tEditable.length();
            // This keeps the cursor inside the shortened text; for example, with a limit of 10 and
            // the cursor at 12 after typing at the end, it ends up at 10.
            if (tSelection > tNewLength) {
                tSelection = tNewLength;
            }
            Selection.setSelection(tEditable, tSelection);
        }
    }

}
