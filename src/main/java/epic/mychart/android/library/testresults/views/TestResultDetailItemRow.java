/*
 * A padded vertical row whose only child, content, is an inner LinearLayout that receives every
 * text and view added through the add and bind methods. Texts get a style, are selectable, and
 * take clickable links when given as HTML. Their layout params follow content's orientation at the
 * moment each text is added, so setHorizontalOrientation must run before the texts that should
 * share the row's width.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * A padded row of a test result detail section holding text and other views.
 * Its first child is the content container that the row's pieces are added to.
 */
public class TestResultDetailItemRow extends LinearLayout
{
    private final LinearLayout content;

    public TestResultDetailItemRow(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        // The margin dimension arrives in pixels and is truncated to an int; it pads the inner
        // container, so every piece shares the same inset.
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView makeText(CharSequence text, int style)
    {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), style);
        textView.setText(text);
        // Lets the patient select and copy result values.
        textView.setTextIsSelectable(true);
        return textView;
    }

    private static CharSequence format(String text, boolean isHtml)
    {
        // Null HTML becomes an empty string before Html.fromHtml parses it; plain text is returned
        // unchanged.
        return isHtml ? Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY) : text;
    }

    public void addPlainText(String text)
    {
        addText(text, false);
    }

    public void addText(String text, boolean isHtml)
    {
        TextView textView = makeText(format(text, isHtml), R.style.WP_Text_Body);
        if (isHtml)
        {
            // Link spans produced from HTML react to taps only with this movement method, so plain
            // text gets none.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // In a horizontal container, width 0 with weight 1 splits the free width evenly among the
        // texts, so two texts get half each; a vertical container gives each text the full width.
        content.addView(textView, content.getOrientation() == HORIZONTAL
                ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTextWithSubtitle(String text, boolean isHtml, String subtitle)
    {
        bindContent(text, isHtml, null, subtitle);
    }

    /**
     * Shows an optional title, the text and an optional subtitle under it.
     */
    public void bindContent(String text, boolean isHtml, String title, String subtitle)
    {
        // A null title or subtitle is skipped; the pieces are always added in the order title,
        // text, subtitle.
        if (title != null)
        {
            content.addView(makeText(title, R.style.WP_Text_Callout_Header));
        }
        addText(text, isHtml);
        if (subtitle != null)
        {
            content.addView(makeText(subtitle, R.style.WP_Text_Subhead_Secondary));
        }
    }

    public void addVerticalView(View view)
    {
        content.addView(view);
    }

    public void addHorizontalView(View view)
    {
        content.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHorizontalOrientation()
    {
        // Only texts added after this call take the weighted params; views already added keep
        // theirs.
        content.setOrientation(HORIZONTAL);
    }
}
