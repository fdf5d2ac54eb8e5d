/*
 * Caps the name at a weighted length of 15, where Chinese characters count three and others one,
 * and enables submit only when the field isn't empty.
 */
package cn.m15.gotransfer.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import cn.m15.gotransfer.R;

class NameTextWatcher implements TextWatcher {

    final NameInputFragment fragment;

    NameTextWatcher(NameInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        int count = NameInputFragment.countChineseChars(str);
        // Chinese characters count as three, others as one
        if (count * 3 + str.length() - count > 15) {
            // This drops only the last character. Both setText and append run this watcher again,
            // so the shortened text is checked once more.
            fragment.nameInput.setText("");
            fragment.nameInput.append(s.subSequence(0, str.length() - 1));
            Toast.makeText(
                    fragment.getActivity(),
                    R.string.name_length_limit,
                    Toast.LENGTH_SHORT).show();
        }
        // The field is read again because it may have just been trimmed.
        if (TextUtils.isEmpty(fragment.nameInput.getText())) {
            fragment.submitButton.setEnabled(false);
        } else {
            fragment.submitButton.setEnabled(true);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
