package com.bigbangbutton.editcodeview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the EditCodeView library, which no registry serves: a plain text field for the
 * code that hands the code to its listener as it is typed.
 */
public class EditCodeView extends EditText {

    public EditCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditCodeListener(final EditCodeListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onCodeReady(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
