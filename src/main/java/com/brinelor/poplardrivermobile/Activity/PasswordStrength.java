package com.brinelor.poplardrivermobile.Activity;

import java.util.regex.Pattern;

/**
 * A password's strength from its length and how many kinds of character it holds: lower case,
 * upper case, digits and others.
 */
enum PasswordStrength {
    WEAK("Weak"), MEDIUM("Medium"), STRONG("Strong"), VERY_STRONG("Very Strong");

    private static final Pattern[] CHARACTER_KINDS = {
            Pattern.compile("[a-z]"), Pattern.compile("[A-Z]"), Pattern.compile("[0-9]"), Pattern.compile("[^a-zA-Z0-9]")};

    final String label;

    PasswordStrength(String label) {
        this.label = label;
    }

    static PasswordStrength calculate(String password) {
        int kinds = 0;
        for (Pattern kind : CHARACTER_KINDS) {
            if (kind.matcher(password).find()) {
                kinds++;
            }
        }
        if (password.length() >= 8 && kinds == 4) {
            return VERY_STRONG;
        }
        if (password.length() >= 8 && kinds == 3) {
            return STRONG;
        }
        if (password.length() >= 6 && kinds >= 2) {
            return MEDIUM;
        }
        return WEAK;
    }
}
