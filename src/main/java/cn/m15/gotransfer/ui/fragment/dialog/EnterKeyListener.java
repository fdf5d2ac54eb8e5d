/*
 * Editor-action listener for NameEditDialog's name field that consumes hardware Enter key events.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

class EnterKeyListener implements TextView.OnEditorActionListener {

    final NameEditDialog dialog;

    EnterKeyListener(NameEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true, marking the action handled, only for a non-null Enter key event; a null
        // event falls through to default handling.
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

}
