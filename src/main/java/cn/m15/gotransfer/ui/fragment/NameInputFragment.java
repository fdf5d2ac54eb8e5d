/*
 * Lets the user enter a display name. The field starts with AppConfig's stored name,
 * NameTextWatcher limits length and enables submit, and SubmitClickListener saves the name and
 * moves on.
 */
package cn.m15.gotransfer.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.m15.gotransfer.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig;

public class NameInputFragment extends Fragment {

    EditText nameInput;
    Button submitButton;

    /**
     * Counts characters in the range U+4E00 to U+9FA5. Each find matches one character, and the
     * pattern has no groups, so groupCount() is 0 and every match adds 1. For example, "ab中文"
     * gives 2.
     */
    public static int countChineseChars(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                count = count + 1;
            }
        }
        return count;
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        // If any step throws, the trace is printed and the returned view may be null.
        try {
            view = inflater.inflate(R.layout.name_input_fragment, null);
            nameInput = (EditText) view.findViewById(R.id.name_input);
            nameInput.setText(AppConfig.getInstance().userName);
            submitButton = (Button) view.findViewById(R.id.submit_button);
            nameInput.addTextChangedListener(new NameTextWatcher(this));
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
