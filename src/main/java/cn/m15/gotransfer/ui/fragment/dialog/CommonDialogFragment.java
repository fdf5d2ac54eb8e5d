/*
 * Builds a dialog from a fixed layout and from texts kept as a Parcelable in the fragment
 * arguments, so the texts survive the fragment being recreated. Callers chain setTexts and then
 * show. onCreateView reads the texts back through getParams and fills the title and buttons. It
 * then calls the addContent and addListeners hooks in that order, so subclasses can add views and
 * wire them after the buttons exist. Clicks come back through onClick, which leaves the choice to
 * dismiss to the activity when the activity listens.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m15.gotransfer.R;

/**
 * The app's dialog frame: a title, a content area that subclasses fill in addContent, and up to
 * two buttons. A button press reports to the hosting activity's
 * OnDialogResultListener.onResult with DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE
 * (-2) and this dialog's tag; the listener decides whether to dismiss. Without a listener the
 * dialog just closes.
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Arguments key under which setTexts stores the DialogParams and getParams reads them.
     */
    static final String KEY_PARAMS = "dialog_params";

    protected Button positiveButton;
    protected Button negativeButton;

    /**
     * Texts of the frame; a null button text hides that button.
     */
    static class DialogParams implements Parcelable {
        /**
         * Parcelable requires this public static CREATOR field so DialogParams can be rebuilt from
         * a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new DialogParamsCreator();

        String title;
        String message;
        String positiveText;
        String negativeText;

        DialogParams() {
        }

        /**
         * Reads the four strings in the same order writeToParcel writes them; changing one order
         * without the other swaps the texts.
         */
        DialogParams(Parcel in) {
            title = in.readString();
            message = in.readString();
            positiveText = in.readString();
            negativeText = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(message);
            dest.writeString(positiveText);
            dest.writeString(negativeText);
        }
    }

    /**
     * Sets the frame texts, keeping any arguments already set (such as "file_path").
     */
    public CommonDialogFragment setTexts(String title, String message, String positiveText,
            String negativeText) {
        DialogParams params = new DialogParams();
        params.title = title;
        params.message = message;
        params.positiveText = positiveText;
        params.negativeText = negativeText;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putParcelable(KEY_PARAMS, params);
        return this;
    }

    /**
     * Shows the dialog in the activity under the given tag, the tag onResult receives.
     */
    public void show(FragmentActivity activity, String tag) {
        // commitAllowingStateLoss lets show run even after the activity has saved its state, where
        // a plain commit would throw; the dialog may then be missing after a restore.
        activity.getSupportFragmentManager().beginTransaction().add(this, tag)
                .commitAllowingStateLoss();
    }

    DialogParams getParams() {
        Bundle args = getArguments();
        // Falls back to an empty DialogParams, so a dialog shown without setTexts has no title, no
        // message and both buttons hidden.
        DialogParams params = args == null ? null : (DialogParams) args.getParcelable(KEY_PARAMS);
        return params != null ? params : new DialogParams();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout draws its own title, so the window's title bar is turned off.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        DialogParams params = getParams();
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        // The title hides on null or empty text, while setButton hides a button only on null, so
        // an empty button text still shows a blank button.
        if (TextUtils.isEmpty(params.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(params.title);
        }
        // The buttons are found before addContent runs, so subclasses may already use
        // positiveButton there.
        positiveButton = (Button) view.findViewById(R.id.dialog_positive);
        negativeButton = (Button) view.findViewById(R.id.dialog_negative);
        setButton(positiveButton, params.positiveText);
        setButton(negativeButton, params.negativeText);
        FrameLayout content = (FrameLayout) view.findViewById(R.id.dialog_content);
        // addContent must come before addListeners so listeners can be attached to views the
        // content step added.
        addContent(content);
        addListeners(content);
        return view;
    }

    private void setButton(Button button, String text) {
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
    }

    /**
     * Fills the content area; the frame shows the message text, if any.
     */
    protected void addContent(FrameLayout parent) {
        // An empty but non-null message still inflates a blank message view.
        String message = getParams().message;
        if (message != null) {
            TextView messageView = (TextView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_common_message, parent, false);
            messageView.setText(message);
            parent.addView(messageView);
        }
    }

    /**
     * Runs after addContent; the frame wires its buttons.
     */
    protected void addListeners(FrameLayout parent) {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than positiveButton counts as negative, so a subclass that routes other
        // views here gets BUTTON_NEGATIVE for them.
        int which = v == positiveButton ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        if (getActivity() instanceof OnDialogResultListener) {
            ((OnDialogResultListener) getActivity()).onResult(this, which, getTag());
        } else {
            dismiss();
        }
    }
}
