/*
 * Abstract base for COVID-19 status rows: a status icon beside a column of status line, subtext,
 * an optional custom subtext and the organization. Subclasses fill it through the protected
 * setStatusContent and setCustomSubtext, and callers add a theme and an organization. Only the
 * code-built constructor sets the patient context, listeners and link flags. The XML constructors
 * leave them null or false, so subclasses that read them need the code-built constructor.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.interfaces.InfectionControlActions;

/**
 * A row of the COVID-19 status: an icon, the status, its subtext (plain or a custom view) and the organization.
 */
public abstract class StatusDetailRow extends LinearLayout {
    protected PatientContext patientContext;
    /**
     * The code-built constructor sets this to the same object as actionListener.
     */
    protected InfectionControlActions listener;
    protected InfectionControlActions actionListener;
    /**
     * The code-built constructor gives this the same value as suppressLinks.
     */
    protected boolean hideViewSubmissionLink;
    protected boolean suppressLinks;
    protected IPETheme theme;

    private ImageView statusIcon;
    private ImageView subIcon;
    private TextView statusLabel;
    protected TextView subtextLabel;
    private LinearLayout subtextContainer;
    private TextView orgLabel;

    public StatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor builds the views, so the private view fields are never null once
        // construction ends.
        initViews(context);
    }

    public StatusDetailRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * @param suppressLinks true to show only the status, without links to details or history
     */
    public StatusDetailRow(Context context, PatientContext patientContext, InfectionControlActions listener, boolean suppressLinks) {
        super(context);
        this.patientContext = patientContext;
        this.listener = listener;
        this.actionListener = listener;
        // Both link flags come from the one argument, so they start equal.
        this.hideViewSubmissionLink = suppressLinks;
        this.suppressLinks = suppressLinks;
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        statusIcon = new ImageView(context);
        addView(statusIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setPadding(padding, 0, 0, 0);
        LinearLayout statusLine = new LinearLayout(context);
        statusLine.setGravity(Gravity.CENTER_VERTICAL);
        statusLabel = new TextView(context);
        statusLabel.setTextAppearance(android.R.style.TextAppearance_Medium);
        subIcon = new ImageView(context);
        // The secondary icon stays hidden until setStatusContent is given a drawable resource.
        subIcon.setVisibility(GONE);
        statusLine.addView(statusLabel);
        statusLine.addView(subIcon);
        subtextLabel = new TextView(context);
        subtextContainer = new LinearLayout(context);
        subtextContainer.setOrientation(VERTICAL);
        orgLabel = new TextView(context);
        // Hidden until setOrg receives an organization.
        orgLabel.setVisibility(GONE);
        column.addView(statusLine);
        column.addView(subtextLabel);
        column.addView(subtextContainer);
        column.addView(orgLabel);
        // Width 0 with weight 1 lets the column take all the width left of the status icon.
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTheme(IPETheme theme) {
        this.theme = theme;
        // A null theme is stored but leaves the status text color as it was.
        if (theme != null) {
            statusLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * @param textColorOrSubIcon null, a color for the status text, or a drawable resource (0x7f package) shown after the status
     */
    protected void setStatusContent(String status, String subtext, int iconRes, Integer textColorOrSubIcon) {
        statusLabel.setText(status);
        subtextLabel.setText(subtext);
        statusIcon.setImageResource(iconRes);
        if (textColorOrSubIcon != null) {
            // The unsigned shift keeps the top byte in 0 to 255. A resource id such as 0x7f080012
            // gives 0x7f and becomes the secondary icon. An opaque color such as ALERT_COLOR
            // (0xFFC62828) gives 0xFF and colors the status text, so colors passed here need an
            // alpha other than 0x7f. With null, neither is touched and an icon or color from an
            // earlier call stays.
            if ((textColorOrSubIcon >>> 24) == 0x7f) {
                subIcon.setImageResource(textColorOrSubIcon);
                subIcon.setVisibility(VISIBLE);
            } else {
                statusLabel.setTextColor(textColorOrSubIcon);
            }
        }
    }

    /**
     * Replaces the plain subtext by the given view.
     */
    protected void setCustomSubtext(View subtext) {
        // The plain subtext is hidden and never shown again, so text set later through
        // setStatusContent stays hidden. Clearing the container first keeps at most one custom
        // view in it.
        subtextLabel.setVisibility(GONE);
        subtextContainer.removeAllViews();
        subtextContainer.addView(subtext);
    }

    public void setOrg(PEOrganizationInfo org) {
        // A null organization changes nothing, so a name shown earlier stays visible.
        if (org != null) {
            orgLabel.setText(org.getOrganizationName());
            orgLabel.setVisibility(VISIBLE);
        }
    }
}
