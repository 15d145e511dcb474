package b.a.a;

/**
 * Thin hand-on class: Material Dialogs' DialogAction under the short name the app's callbacks use.
 */
public enum b_2 {
    POSITIVE, NEUTRAL, NEGATIVE
}
