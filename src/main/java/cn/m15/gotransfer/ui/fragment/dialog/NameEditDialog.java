/*
 * Dialog for editing the user's display name. addContent inflates the edit field, attaches an
 * EnterKeyListener and prefills the field from the SelfName preferences, falling back to the
 * configured default user name. addListeners adds a NameTextWatcher. Pressing OK passes the
 * trimmed text to a host that implements OnTextConfirmedListener before the base class handles the
 * click.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.m15.gotransfer.GoTransferApplication;
import cn.m15.gotransfer.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig;

public class NameEditDialog extends CommonDialogFragment {

    private String savedName;
    EditText nameInput;

    /**
     * Counts characters in the range U+4E00 to U+9FA5, so "ab中文" gives 2. A null str makes
     * Pattern.matcher throw.
     */
    public static int countChineseChars(String str) {
        int count = 0;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); // 正则表达式，判断是否为汉字
        Matcher m = p.matcher(str);
        while (m.find()) {
            count++;
        }
        return count;
    }

    public String getInputText() {
        // Surrounding whitespace is trimmed, so "  Tom " yields "Tom".
        return nameInput.getText().toString().trim();
    }

    @Override
    protected void addContent(FrameLayout parent) {
        View convertView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_edit_name, null);
        nameInput = (EditText) convertView
                .findViewById(R.id.nick_name_edit_text);
        nameInput.setOnEditorActionListener(new EnterKeyListener(this));
        parent.addView(convertView);

        SharedPreferences prefs = GoTransferApplication.getInstance()
                .getSharedPreferences("SelfName", Context.MODE_PRIVATE);
        savedName = prefs.getString("username",
                AppConfig.getInstance().defaultUsername);
        nameInput.setText(savedName);
        // Puts the cursor after the prefilled name so that typing appends to it.
        nameInput.setSelection(savedName.length());
    }

    @Override
    protected void addListeners(FrameLayout parent) {
        super.addListeners(parent);
        nameInput.addTextChangedListener(new NameTextWatcher(this));
    }

    /**
     * OK hands the name to the host's OnTextConfirmedListener before the host closes the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v == positiveButton && getActivity() instanceof OnTextConfirmedListener) {
            ((OnTextConfirmedListener) getActivity()).onTextConfirmed(getInputText());
        }
        super.onClick(v);
    }

}
