/*
 * Trims an editable number after each change, one rule per pass. Each edit it makes triggers
 * afterTextChanged again, so the early returns leave the remaining rules to the next pass.
 */
package com.welvaza.agent.main.record.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field to at most intDigits digits before the point and decimals after it, e.g.
 * with (3, 2) "1234.567" is cut back to "123.56"; a leading "." becomes "0.".
 */
public class DecimalInputTextWatcher implements TextWatcher {
    private final EditText mEditText;
    private final int mIntDigits;
    private final int mDecimals;

    public DecimalInputTextWatcher(EditText editText, int intDigits, int decimals) {
        mEditText = editText;
        mIntDigits = intDigits;
        mDecimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        // A leading point gets a zero in front, as ".5" becomes "0.5"; the re-entered pass then
        // checks the other rules.
        if (dot == 0) {
            s.insert(0, "0");
            return;
        }
        String intPart = dot < 0 ? text : text.substring(0, dot);
        if (intPart.length() > mIntDigits) {
            // Deletes the surplus digits just before the point or the end; e.g. "1234.567" with
            // three digits loses the "4" first, and the next pass cuts the decimals.
            s.delete(mIntDigits, intPart.length());
            return;
        }
        if (dot >= 0 && text.length() - dot - 1 > mDecimals) {
            s.delete(dot + 1 + mDecimals, text.length());
            return;
        }
        if (dot >= 0 && mDecimals == 0) {
            // With zero decimals the point itself is deleted.
            s.delete(dot, dot + 1);
        }
        // Keeps the cursor inside the shortened text.
        if (mEditText.getSelectionStart() > s.length()) {
            mEditText.setSelection(s.length());
        }
    }
}
