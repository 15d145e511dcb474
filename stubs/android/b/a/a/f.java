package b.a.a;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Thin hand-on class: Material Dialogs' MaterialDialog under the short name that much of the app
 * calls it by. d_2 is its Builder and m its button callback, under their callers' member names;
 * each hands on to the real library.
 */
public class f extends MaterialDialog {

    protected f(d_2 builder) {
        super(builder);
    }

    public interface m {
        void a(f dialog, b_2 which);
    }

    public static class d_2 extends MaterialDialog.Builder {

        public d_2(Context context) {
            super(context);
        }

        public d_2 d(CharSequence title) {
            title(title);
            return this;
        }

        public d_2 a(CharSequence content) {
            content(content);
            return this;
        }

        public d_2 a(int contentRes) {
            content(contentRes);
            return this;
        }

        public d_2 c(CharSequence positiveText) {
            positiveText(positiveText);
            return this;
        }

        public d_2 b(CharSequence negativeText) {
            negativeText(negativeText);
            return this;
        }

        public d_2 b(m callback) {
            onPositive(handOn(callback));
            return this;
        }

        public d_2 a(m callback) {
            onNegative(handOn(callback));
            return this;
        }

        public f c() {
            return (f) show();
        }

        @Override
        public f build() {
            return new f(this);
        }

        private static SingleButtonCallback handOn(final m callback) {
            return new SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    callback.a((f) dialog, b_2.valueOf(which.name()));
                }
            };
        }
    }
}
