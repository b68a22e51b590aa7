/*
 * Section that shows an optional header followed by a list of While You Wait items, each built
 * from its item type. setViewModel binds to a WhileYouWaitSectionViewModel, and header changes
 * show, hide or update the SectionHeaderView. List events on the item entries are mirrored into
 * detailContainer, either by a full rebuild or by removing and inserting children at the reported
 * index ranges. Each entry becomes one WhileYouWaitItemContainer holding the item view above a
 * separator, which keeps container children index-aligned with the entries.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemType;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitSectionViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.lang.reflect.Constructor;
import java.util.List;

public class WhileYouWaitSectionView extends LinearLayout implements WhileYouWaitSectionBindable {
    // Child views
    private SectionHeaderView headerView;
    /**
     * Holds one WhileYouWaitItemContainer per entry, in entry order. The list callbacks use entry
     * indexes directly as child indexes here, which is why hidden entries still get a child.
     */
    private LinearLayout detailContainer;

    @Keep
    public WhileYouWaitSectionView(Context context) {
        super(context);
        initViews();
    }

    public WhileYouWaitSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WhileYouWaitSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the section layout into this view itself, so the header and container are found
     * among its descendants; every constructor calls it.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_while_you_wait_section_view, this);
        headerView = findViewById(R.id.wp_section_header_view);
        detailContainer = findViewById(R.id.wp_detail_view_container);
    }

    /**
     * Each item type names the view class to use, and a new instance is made through that class's
     * single-Context constructor.
     */
    private WhileYouWaitItemView createItemView(@NonNull WhileYouWaitItemType itemType) {
        Class<? extends WhileYouWaitItemView> itemViewClass = itemType.getItemViewClass();

        try {
            // Any reflection failure, such as a missing constructor or one that throws, is turned
            // into an Error, which catch blocks for Exception do not handle.
            Constructor<? extends WhileYouWaitItemView> constructor = itemViewClass.getDeclaredConstructor(Context.class);
            return constructor.newInstance(getContext());
        } catch (Exception ex) {
            // You've assigned a class to the WhileYouWaitItemType enum that cannot be instantiated.
            throw new Error(
                    "WhileYouWaitSectionView - classes that implement IWhileYouWaitItemView must " +
                    "extend from View and they must include the constructor that accepts a single " +
                    "Context parameter. This is needed for abstract instantiation via reflection.");
        }
    }

    @Override
    public void setViewModel(@Nullable final BaseSectionViewModel vm) {
        // Null and other section view models are ignored. Because this returns before
        // removeBindings, any existing bindings stay in place.
        if (!(vm instanceof WhileYouWaitSectionViewModel)) {
            return;
        }

        final WhileYouWaitSectionViewModel waitPageViewModel = (WhileYouWaitSectionViewModel) vm;
        // Clears bindings to an earlier view model so its header and list events no longer reach
        // this view.
        PEBindingManager.removeBindings(this);

        waitPageViewModel.header.bind(this,
                new IPEChangeEventListener<WhileYouWaitSectionView, SectionHeaderViewModel>() {
                    @Override
                    public void onChanged(WhileYouWaitSectionView whileYouWaitSectionView,
                            SectionHeaderViewModel oldValue, @Nullable SectionHeaderViewModel newValue) {
                        // A null header hides the header view, and a non-null one shows and binds
                        // it again, so the header can come back after being hidden.
                        if (newValue == null) {
                            headerView.setVisibility(GONE);
                        } else {
                            headerView.setVisibility(VISIBLE);
                            headerView.setViewModel(newValue);
                        }
                    }
                });

        waitPageViewModel.items.entries.bindList(this,
                new IPEListEventListener<WhileYouWaitSectionView, WhileYouWaitSectionViewModel.Items.Entry>() {
                    @Override
                    public void onFullUpdate(WhileYouWaitSectionView whileYouWaitSectionView,
                            List<WhileYouWaitSectionViewModel.Items.Entry> oldValue,
                            @NonNull List<WhileYouWaitSectionViewModel.Items.Entry> newValue) {
                        // Full update: all item containers are dropped and rebuilt from the new
                        // list, one per entry.
                        detailContainer.removeAllViews();

                        for (WhileYouWaitSectionViewModel.Items.Entry itemWrapper : newValue) {
                            WhileYouWaitItemView waitItemView =
                                    createItemView(itemWrapper.type);

                            // Embed the item within a nicely styled container
                            LinearLayout itemContainer =
                                    new WhileYouWaitItemContainer(
                                            whileYouWaitSectionView.getContext(), waitItemView);

                            WhileYouWaitItemViewModel itemVM = itemWrapper.viewModel;
                            // An entry with no view model still gets a container, hidden with
                            // GONE, so that child positions keep matching entry positions.
                            if (itemVM == null) {
                                itemContainer.setVisibility(GONE);
                            } else {
                                waitItemView.setViewModel(itemVM);
                            }

                            detailContainer.addView(itemContainer, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    @Override
                    public void onItemsRemoved(WhileYouWaitSectionView whileYouWaitSectionView,
                            List<WhileYouWaitSectionViewModel.Items.Entry> oldValue,
                            List<WhileYouWaitSectionViewModel.Items.Entry> newValue,
                            @NonNull PEIndexRange removalRange) {
                        // Removal runs from the range end down to its start, which keeps the lower
                        // indexes valid: for start 1 and end 3 it removes child 2 and then child
                        // 1. Ascending order would go wrong, because removing index 1 first shifts
                        // the old child 2 down to index 1.
                        for (int i = removalRange.getEnd() - 1; i >= removalRange.getStart(); --i) {
                            detailContainer.removeViewAt(i);
                        }
                    }

                    @Override
                    public void onItemsInserted(WhileYouWaitSectionView whileYouWaitSectionView,
                            List<WhileYouWaitSectionViewModel.Items.Entry> oldValue,
                            @NonNull List<WhileYouWaitSectionViewModel.Items.Entry> newValue,
                            @NonNull PEIndexRange insertionRange) {
                        // Inserted entries are read from the new list at the same index they take
                        // in the container. With start 2 and end 4, children go in at 2 and then
                        // at 3, and each insert pushes later children down.
                        for (int i = insertionRange.getStart(); i < insertionRange.getEnd(); ++i) {
                            WhileYouWaitSectionViewModel.Items.Entry itemWrapper = newValue.get(i);
                            WhileYouWaitItemView waitItemView =
                                    createItemView(itemWrapper.type);

                            // Embed the item within a nicely styled container
                            LinearLayout itemContainer =
                                    new WhileYouWaitItemContainer(
                                            whileYouWaitSectionView.getContext(), waitItemView);

                            WhileYouWaitItemViewModel itemVM = itemWrapper.viewModel;
                            if (itemVM == null) {
                                itemContainer.setVisibility(GONE);
                            } else {
                                waitItemView.setViewModel(itemVM);
                            }

                            // Passing i puts the container at its entry's position instead of
                            // appending it at the end.
                            detailContainer.addView(itemContainer, i, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    @Override
                    public void onItemsReplaced(WhileYouWaitSectionView whileYouWaitSectionView,
                            List<WhileYouWaitSectionViewModel.Items.Entry> oldValue,
                            @NonNull List<WhileYouWaitSectionViewModel.Items.Entry> newValue,
                            @NonNull PEIndexRange removalRange,
                            @NonNull PEIndexRange insertionRange) {

                        // Replacement first removes the old range top-down, as in onItemsRemoved,
                        // and then inserts the new range. The removal indexes match the children
                        // as they stood, and the insertion indexes match the new list.
                        for (int i = removalRange.getEnd() - 1; i >= removalRange.getStart(); --i) {
                            detailContainer.removeViewAt(i);
                        }

                        // Each inserted entry is built exactly as in onItemsInserted, including a
                        // hidden container for an entry without a view model.
                        for (int i = insertionRange.getStart(); i < insertionRange.getEnd(); ++i) {
                            WhileYouWaitSectionViewModel.Items.Entry itemWrapper = newValue.get(i);
                            WhileYouWaitItemView waitItemView =
                                    createItemView(itemWrapper.type);

                            // Embed the item within a nicely styled container
                            LinearLayout itemContainer =
                                    new WhileYouWaitItemContainer(
                                            whileYouWaitSectionView.getContext(), waitItemView);

                            WhileYouWaitItemViewModel itemVM = itemWrapper.viewModel;
                            if (itemVM == null) {
                                itemContainer.setVisibility(GONE);
                            } else {
                                waitItemView.setViewModel(itemVM);
                            }

                            detailContainer.addView(itemContainer, i, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                });
    }

    /**
     * Small container to present nicely in this view, which holds a single item.
     */
    private static class WhileYouWaitItemContainer extends LinearLayout {
        /**
         * Thin divider placed below the item; every item gets one, including the last.
         */
        private View separatorView;

        public WhileYouWaitItemContainer(
                Context context,
                WhileYouWaitItemView itemView) {
            super(context);

            // Vertical orientation puts the separator underneath the content.
            setOrientation(LinearLayout.VERTICAL);

            // Fall back to an empty placeholder when the item is not a View.
            View contentView = new View(context);
            if (itemView instanceof View) {
                contentView = (View) itemView;
            }

            // Inflated with no parent and then added below with an explicit height, the separator
            // dimension rounded to whole pixels.
            separatorView = inflate(context, R.layout.wp_thin_separator, null);

            addView(contentView,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(separatorView,
                    new LayoutParams(LayoutParams.MATCH_PARENT,
                            Math.round(getResources().getDimension(R.dimen.wp_separator_height))));
        }
    }
}
