/*
 * Checks the strength label PasswordStrength gives for length and character mix: "Ab1#" has four
 * kinds but is short and rates Weak. Eight lowercase letters also rate Weak. "Abcdef12" rates
 * Strong, and adding a symbol in "Abcdef1#" rates Very Strong.
 */
package com.brinelor.poplardrivermobile.Activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordStrengthTest {

    @Test
    public void theLevelFollowsLengthAndCharacterKinds() {
        assertEquals("Weak", PasswordStrength.calculate("").label);
        assertEquals("Weak", PasswordStrength.calculate("Ab1#").label);
        assertEquals("Weak", PasswordStrength.calculate("abcdefgh").label);
        assertEquals("Medium", PasswordStrength.calculate("abc123").label);
        assertEquals("Medium", PasswordStrength.calculate("Ab1#xyz").label);
        assertEquals("Strong", PasswordStrength.calculate("Abcdef12").label);
        assertEquals("Very Strong", PasswordStrength.calculate("Abcdef1#").label);
        // With spaces but no punctuation, this thirteen-character phrase is still expected to rate
        // Very Strong.
        assertEquals("Very Strong", PasswordStrength.calculate("pass word 2 U").label);
    }
}
