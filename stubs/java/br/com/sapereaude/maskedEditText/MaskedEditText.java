// Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText (MaskedEditText library, not served
// by any registry): an EditText that writes the digits typed into it into the mask given by its
// layout's app:mask attribute (declared in stubs/res/values/attrs.xml), where each '#' is the
// place of one digit and the other characters are shown as they are, e.g. "(###) ### ## ##".
// getRawText() returns the typed digits without the mask's characters.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.seldalia.pronet.R;

public class MaskedEditText extends AppCompatEditText {

    private static final char SLOT = '#';

    /** The mask from the layout, or null when it gives none (the text is then used as typed). */
    private final String mask;
    /** The digits typed so far, one for each filled slot of the mask. */
    private final StringBuilder raw = new StringBuilder();
    private int slotCount;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        if (mask != null) {
            for (int i = 0; i < mask.length(); i++) {
                if (mask.charAt(i) == SLOT) {
                    slotCount++;
                }
            }
            addTextChangedListener(new MaskWatcher());
            // Text that the layout set before the mask was in place goes through the mask too.
            if (getText() != null && getText().length() > 0) {
                setText(getText().toString());
            }
        }
    }

    /** The typed digits without the mask's characters. */
    public String getRawText() {
        if (mask == null) {
            return getText() == null ? "" : getText().toString();
        }
        return raw.toString();
    }

    /** How many slots of the mask lie before the given position of the masked text. */
    private int slotsBefore(int position) {
        int slots = 0;
        for (int i = 0; i < Math.min(position, mask.length()); i++) {
            if (mask.charAt(i) == SLOT) {
                slots++;
            }
        }
        return slots;
    }

    /**
     * The mask filled with the digits: its characters up to the first slot that has no digit, or
     * nothing when there are no digits (so the hint shows).
     */
    private String format() {
        StringBuilder out = new StringBuilder();
        if (raw.length() == 0) {
            return "";
        }
        int next = 0;
        for (int i = 0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            if (c == SLOT) {
                if (next == raw.length()) {
                    break;
                }
                out.append(raw.charAt(next++));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The position in the masked text just before the given digit (or the end after the last). */
    private int positionOfDigit(int digit, int textLength) {
        if (digit >= raw.length()) {
            return textLength;
        }
        int slots = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == SLOT) {
                if (slots == digit) {
                    return Math.min(i, textLength);
                }
                slots++;
            }
        }
        return textLength;
    }

    /**
     * Turns each edit of the masked text into an edit of the digits, then writes the digits back
     * into the mask. An edit that only deletes mask characters deletes the digit before them.
     */
    private class MaskWatcher implements TextWatcher {
        private boolean formatting;
        private int rawStart;
        private int rawEnd;
        private boolean deletesOnlyMask;
        private String inserted = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (formatting) {
                return;
            }
            rawStart = slotsBefore(start);
            rawEnd = Math.min(slotsBefore(start + count), raw.length());
            deletesOnlyMask = count > 0 && rawStart == rawEnd;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (formatting) {
                return;
            }
            StringBuilder digits = new StringBuilder();
            for (int i = start; i < start + count; i++) {
                if (Character.isDigit(s.charAt(i))) {
                    digits.append(s.charAt(i));
                }
            }
            inserted = digits.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                return;
            }
            int start = Math.min(rawStart, raw.length());
            int end = rawEnd;
            if (deletesOnlyMask && inserted.isEmpty() && start > 0) {
                start--;
            }
            raw.replace(start, end, inserted);
            if (raw.length() > slotCount) {
                raw.setLength(slotCount);
            }
            int cursorDigit = Math.min(start + inserted.length(), raw.length());

            formatting = true;
            s.replace(0, s.length(), format());
            formatting = false;
            setSelection(positionOfDigit(cursorDigit, s.length()));
        }
    }
}
