/*
 * Reacts to every edit of one field. In PHONE mode afterTextChanged first rewrites the text into
 * grouped digits. The rewrite calls afterTextChanged again, and that second pass toggles the clear
 * button. Subclasses that override afterTextChanged must call super, or the grouping and the
 * button stop working.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Base watcher of the account screens' input fields; screens override the callbacks and call
 * super. A given clear button shows only while the field has text. In PHONE mode the digits are
 * grouped 3-4-4 with spaces ("138 0013 8000", at most 11 digits); RegexUtils.getPhoneNumber takes
 * the spaces out again. The other modes (1 password, 2 enterprise code, 3 account) change nothing.
 */
public class EditTextWatcher implements TextWatcher {

    public static final int PHONE = 5;

    private final EditText editText;
    private final int mode;
    private final View clearView;

    public EditTextWatcher(EditText editText, int mode) {
        this(editText, mode, null);
    }

    public EditTextWatcher(EditText editText, int mode, View clearView) {
        this.editText = editText;
        this.mode = mode;
        this.clearView = clearView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mode == PHONE) {
            String formatted = formatPhone(s.toString());
            // Skipping the replace when the text already matches ends the re-entry instead of
            // looping.
            if (!formatted.contentEquals(s)) {
                // Runs this method again with the formatted text, which then shows the clear button.
                s.replace(0, s.length(), formatted);
                // The inserted spaces shift positions, so the cursor is moved to the end of the
                // rewritten text.
                editText.setSelection(editText.length());
                return;
            }
        }
        if (clearView != null) {
            clearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private static String formatPhone(String text) {
        // Every non-digit, including the spaces added earlier, is dropped first, so grouping
        // always starts from the bare digits. Digits past the 11th are cut off.
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() > 11) {
            digits = digits.substring(0, 11);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the 4th and the 8th digit: "12345678" gives "123 4567 8".
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
