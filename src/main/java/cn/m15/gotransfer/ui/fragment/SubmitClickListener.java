/*
 * Saves the typed name through AppConfig, starts MainActivity and finishes the current activity.
 * The name isn't checked here, since NameTextWatcher enables the button only for non-empty text.
 */
package cn.m15.gotransfer.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.m15.gotransfer.ui.activity.MainActivity;

import unnamed.AppConfig;

class SubmitClickListener implements View.OnClickListener {

    final NameInputFragment fragment;

    SubmitClickListener(NameInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String text = fragment.nameInput.getText().toString();
        AppConfig.getInstance().setUserName(text);
        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }

}
