package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureListener;
import com.brivitra.patientengagement.homepage.FeedActionListener;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.AbstractFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;

/**
 * The row of action buttons of a feed item (primary, secondary, tertiary). A click goes to the item's listener
 * and is tracked by the feed cell the buttons are in.
 */
public class FeedActionButtonsControl extends LinearLayout {
    /** Supplies the actions of the buttons; null for a button that isn't shown. */
    public interface ActionButtonsListener {
        Action getPrimaryAction();

        Action getSecondaryAction();

        Action getTertiaryAction();
    }

    private interface ActionHandler {
        void onAction(Action action);
    }

    public FeedActionButtonsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows the actions; their URIs go to the feature listener as links of the organization.
     *
     * @param hideWhenEmpty hide the control when there is no action
     */
    public void bindItem(ActionButtonsListener actions, String organizationId, IPEPerson person, FeatureListener listener,
                         ActionButtonsListener trackingListener, boolean hideWhenEmpty) {
        bind(actions, trackingListener, hideWhenEmpty, action -> {
            if (listener != null) {
                listener.handleLinkAction(getContext(), person, action.getUri(), organizationId);
            }
        });
    }

    /**
     * Shows the actions; they go to the feed action listener with their labels.
     *
     * @param hideWhenEmpty hide the control when there is no action
     */
    public void bindActions(ActionButtonsListener actions, String organizationId, IPEPerson person, FeedActionListener listener,
                            ActionButtonsListener trackingListener, boolean hideWhenEmpty) {
        bind(actions, trackingListener, hideWhenEmpty, action -> {
            if (listener != null) {
                listener.onFeedActionWithLabels(getContext(), person, action.getUri(), action.getLabel());
            }
        });
    }

    private void bind(ActionButtonsListener actions, ActionButtonsListener trackingListener, boolean hideWhenEmpty, ActionHandler handler) {
        removeAllViews();
        if (actions != null) {
            for (Action action : new Action[]{actions.getPrimaryAction(), actions.getSecondaryAction(), actions.getTertiaryAction()}) {
                if (action == null) {
                    continue;
                }
                Button button = new Button(getContext());
                button.setText(action.getLabel());
                button.setOnClickListener(v -> {
                    handler.onAction(action);
                    AbstractFeedCell cell = findCell();
                    if (cell != null) {
                        cell.trackFeatureUsage(trackingListener, action);
                    }
                });
                addView(button);
            }
        }
        setVisibility(hideWhenEmpty && getChildCount() == 0 ? GONE : VISIBLE);
    }

    private AbstractFeedCell findCell() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AbstractFeedCell)) {
            parent = parent.getParent();
        }
        return (AbstractFeedCell) parent;
    }
}
