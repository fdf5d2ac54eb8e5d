/*
 * Shows the progress_fragment layout. If inflation throws, the stack trace is printed and
 * onCreateView returns null.
 */
package cn.m15.gotransfer.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m15.gotransfer.R;

public class ProgressFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.progress_fragment, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
