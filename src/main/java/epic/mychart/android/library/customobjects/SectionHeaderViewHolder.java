/*
 * Shows a list section title in a RecyclerView. bind sets the text and, when a theme is available,
 * the theme's header text color.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A section title in a list, in the theme's header color; its view is a TextView.
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(String title, Context context) {
        // The item view must be a TextView; any other view throws ClassCastException here.
        TextView header = (TextView) itemView;
        header.setText(title);
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a current theme, the text color is left as it was.
        if (theme != null) {
            header.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
