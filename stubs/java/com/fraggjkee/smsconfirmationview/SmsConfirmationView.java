// Stand-in for com.fraggjkee.smsconfirmationview.SmsConfirmationView (SmsConfirmationView
// library, not served by any registry): a code-entry field that takes up to CODE_LENGTH digits,
// typed or handed over with setEnteredCode, and reports each change of the code to its
// OnChangeListener with whether the code is complete.
package com.fraggjkee.smsconfirmationview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class SmsConfirmationView extends AppCompatEditText {

    public interface OnChangeListener {
        void onCodeChange(String code, boolean isComplete);
    }

    /** The app's SMS codes have six digits. */
    private static final int CODE_LENGTH = 6;

    private OnChangeListener onChangeListener;

    public SmsConfirmationView(Context context) {
        this(context, null);
    }

    public SmsConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SmsConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setGravity(Gravity.CENTER);
        setFilters(new InputFilter[]{new DigitsFilter(), new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onChangeListener != null) {
                    String code = s.toString();
                    onChangeListener.onCodeChange(code, code.length() == CODE_LENGTH);
                }
            }
        });
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    /** Replaces the entered code with the given one, as if it had been typed. */
    public void setEnteredCode(String code) {
        setText(code);
        setSelection(getText().length());
    }

    /** Keeps only the digits of what is typed or set. */
    private static class DigitsFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder digits = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (Character.isDigit(source.charAt(i))) {
                    digits.append(source.charAt(i));
                }
            }
            return digits.length() == end - start ? null : digits;
        }
    }
}
