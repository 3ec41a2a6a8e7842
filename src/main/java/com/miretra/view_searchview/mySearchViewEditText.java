/*
 * An edit text that takes the back key while it has focus. On key-up it clears the focus and hides
 * the soft keyboard, and it returns true for both down and up so the back press goes no further.
 */
package com.miretra.view_searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Search field of the player: the back key while it has focus only clears the focus and hides
 * the keyboard.
 */
public class mySearchViewEditText extends EditText {

    /**
     * These three constructors allow the view to be created in code or inflated from XML, with or
     * without a style attribute.
     */
    public mySearchViewEditText(Context context) {
        super(context);
    }

    public mySearchViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mySearchViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
            // Returning true for the down event as well keeps the window from acting on it, so one
            // back press only closes the search field.
            return true;
        }
        // Without focus, or for any other key, the normal handling applies.
        return super.onKeyPreIme(keyCode, event);
    }
}
