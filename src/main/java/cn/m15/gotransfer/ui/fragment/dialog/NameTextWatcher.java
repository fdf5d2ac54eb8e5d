/*
 * Limits a nickname field by a weighted length and keeps the dialog's positive button in step with
 * whether the field has text, reaching into NameEditDialog's nameInput and positiveButton fields
 * directly.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import cn.m15.gotransfer.R;

/**
 * Keeps the nickname within 15 units (a Chinese character counts 3) and enables the positive
 * button only while there is text.
 */
class NameTextWatcher implements TextWatcher {

    final NameEditDialog dialog;

    NameTextWatcher(NameEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        int count = NameEditDialog.countChineseChars(str);
        // Each Chinese character weighs 3 and every other character 1: "ab中" gives 1*3 + 3 - 1 =
        // 5; five Chinese characters reach 15 and a sixth (18) is cut.
        if (count * 3 + str.length() - count > 15) {
            dialog.nameInput.setText("");
            // Only the final character of the text is dropped, whatever position was edited.
            dialog.nameInput.append(s.subSequence(0, str.length() - 1));
            Toast.makeText(dialog.getActivity(), R.string.name_length_limit,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.positiveButton.setEnabled(!TextUtils.isEmpty(dialog.nameInput.getText()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
