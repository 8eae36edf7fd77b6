/*
 * Label-and-editor switcher: child 0 is a TextView label and child 1 an EditText, and tapping the
 * switcher flips to the editor and focuses it. When the editor gains focus, the label text is
 * copied into it and the soft keyboard opens. When it loses focus, the text is copied back, the
 * keyboard is hidden, the view flips back to the label and the text goes to the complete listener.
 * Releasing Back, Enter or Menu forces that focus loss through reset().
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telbevio.sdk.EditCompleteListener;

/**
 * Swicher view provide smooth transition between TextView and EditText views.
 */
public class EditSwitcher extends ViewSwitcher implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener {

    private EditCompleteListener completeListener;
    private InputMethodManager inputMethodManager;

    public EditSwitcher(Context context) {
        super(context);
        setup(context, null);
    }

    public EditSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    /**
     * This writes child 0, the label; the editor takes this text the next time it gets focus.
     */
    public void setText(CharSequence text) {
        ((TextView) getChildAt(0)).setText(text);
    }

    /**
     * Sets the callback to be invoked when user complete input.
     * @param listener complete listener
     */
    public void setOnCompleteListener(EditCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With two children, showNext moves from the label to the editor, and requestFocus then
        // runs the gained-focus branch of onFocusChange.
        showNext();
        getCurrentView().requestFocus();
    }

    @Override
    public void onFocusChange(View view, boolean gotFocus) {
        // Only the editor registers this listener, so the cast holds.
        final EditText edit = (EditText) view;
        if (!gotFocus) {
            final String text = edit.getText().toString();
            ((TextView) getChildAt(0)).setText(text);
            inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            // From the editor, showNext wraps back to child 0, the label.
            showNext();
            if (completeListener != null) {
                // The listener receives the editor's Editable itself rather than the String copied
                // to the label.
                completeListener.onComplete(edit.getText());
            }
        } else {
            final CharSequence text = ((TextView) getChildAt(0)).getText();
            edit.setText(text);
            // The cursor goes to the end; for example, label "abc" puts it at index 3.
            edit.setSelection(text.length());
            inputMethodManager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Hiding the focused editor takes its focus, so the focus-loss path updates the
                // label, returns to it and reports the text, once.
                reset();
            }
        }
        // Returning false leaves the key unconsumed, so the editor and the system still handle it.
        return false;
    }

    private void setup(Context context, AttributeSet attrs) {
        // Both children get the same XML attributes, so styling applies to the label and the
        // editor alike.
        addView(new TextView(context, attrs));
        final EditText edit = new EditText(context, attrs);
        edit.setOnFocusChangeListener(this);
        edit.setOnKeyListener(this);
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(edit);
        setOnClickListener(this);
        inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
