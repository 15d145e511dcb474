package com.bigbangbutton.editcodeview;

/**
 * Stand-in for the EditCodeView library's listener: told the code as it is typed.
 */
public interface EditCodeListener {
    void onCodeReady(String code);
}
