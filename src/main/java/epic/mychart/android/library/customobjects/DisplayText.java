/*
 * Describes text that is turned into a string only when shown, so string resources are resolved
 * with the Context at hand at that time. Subclasses provide a resource id, a fixed string or a
 * provider called each time.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * A text to display, made into a string only when shown: a string resource, a literal, or computed from a Context.
 */
public abstract class DisplayText {
    public abstract String getString(Context context);

    /**
     * Same result as getString.
     */
    public String getText(Context context) {
        return getString(context);
    }

    public static class ResourceText extends DisplayText {
        @StringRes
        private final int resId;

        public ResourceText(@StringRes int resId) {
            this.resId = resId;
        }

        @Override
        public String getString(Context context) {
            // Resolved on every call, so a change of language shows the new translation.
            return context.getString(resId);
        }
    }

    /**
     * Behaves exactly like ResourceText.
     */
    public static class Resource extends ResourceText {
        public Resource(@StringRes int resId) {
            super(resId);
        }
    }

    public static class PlainText extends DisplayText {
        private final String text;

        public PlainText(String text) {
            this.text = text;
        }

        @Override
        public String getString(Context context) {
            // The Context is not used; the stored string, null included, is returned as it is.
            return text;
        }
    }

    /**
     * Behaves exactly like PlainText.
     */
    public static class Literal extends PlainText {
        public Literal(String text) {
            super(text);
        }
    }

    public static class ComputedText extends DisplayText {
        public interface TextProvider {
            String getText(Context context);
        }

        private final TextProvider provider;

        public ComputedText(TextProvider provider) {
            this.provider = provider;
        }

        @Override
        public String getString(Context context) {
            // The provider runs on every call; the result is not cached.
            return provider.getText(context);
        }
    }
}
