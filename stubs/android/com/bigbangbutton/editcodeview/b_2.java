package com.bigbangbutton.editcodeview;

/**
 * Stand-in for the EditCodeView library's listener, under the short name OTPActivity uses: told
 * the code as it is typed.
 */
public interface b_2 {
    void a(String code);
}
