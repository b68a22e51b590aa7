package epic.mychart.android.library.springboard;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class for building a springboard
 */

public class SpringboardBuilder {
    /**
     * Holds the types that addFeatures placed or hid. addStandardFeatures skips these so a legacy
     * tile is not added a second time.
     */
    private final Set<BaseFeatureType> addedFeatures = EnumSet.noneOf(BaseFeatureType.class);
    private final Set<BaseFeatureType> hiddenFeatures = EnumSet.noneOf(BaseFeatureType.class);
    /**
     * Stays null until setPatient is called and is passed as-is to filterEnabledFeatures and
     * isVisibleFor.
     */
    private IWPPatient patient;

    /**
     * Adds a custom feature to a collection of features to go on the springboard
     * @param context An Android context
     * @param features The collection containing the features
     * @param activityNames A map that stores the names of each activity
     * @param numberToAdd The set of enabled features
     * @param customFeature The custom feature
     */
    private void addCustomFeature(Context context, List<SpringboardItem> features, Map<String, Integer> activityNames, Set<BaseFeatureType> numberToAdd, CustomFeature customFeature) {
        // A feature with no activity type adds nothing. A non-empty title is written into the type
        // through setName before it is added.
        BaseFeatureType extraFeature = customFeature.getActivityType();
        if (extraFeature != null) {
            //Set the name of the feature based on the feature definition
            String newName = customFeature.getTitle();
            if (!StringHelper.isEmpty(newName)) {
                extraFeature.setName(newName);
            } else {
                newName = extraFeature.getName(context);
            }
            extraFeature.addToSpringboard(newName, features, activityNames, numberToAdd);
        }
    }

    /**
     * Adds all selected features to the basic layout
     *
     * @param context           An Android context
     * @param features          A List to add all of the features to
     * @param activityNames     A map that stores the names of each activity
     * @param selectedFeatures  A list of all currently selected features
     * @param selectedFeatureIds A list of identifiers used to filter features
     */
    void addFeatures(Context context, List<SpringboardItem> features, Map<String, Integer> activityNames, List<? extends FeatureItem> selectedFeatures, List<String> selectedFeatureIds) {
        //Reset the trackers of added and hidden features
        addedFeatures.clear();
        // Clearing both sets here means each build starts fresh. Results from a previous call
        // never suppress tiles in this one.
        hiddenFeatures.clear();

        //Retrieve the enabled legacy features
        Set<BaseFeatureType> featureSet = BaseFeatureType.filterEnabledFeatures(patient, BaseFeatureType.getFeatureSet());

        //Add our other features
        for (FeatureItem featureType : selectedFeatures) {
            // INTERNAL custom features are used only in branded apps; all other items pass this
            // check.
            if (!(featureType instanceof CustomFeature) || (((CustomFeature) featureType).getType() != CustomFeature.WPFeatureType.INTERNAL ||
                    MyChartManager.isBrandedApp())) {
                // STANDARD custom features map onto a legacy type and are tracked. Everything else
                // is added directly when visible for the patient.
                if (featureType instanceof CustomFeature && ((CustomFeature) featureType).getType() == CustomFeature.WPFeatureType.STANDARD) {
                    //This is a special kind of tile which is linked to other legacy tiles
                    BaseFeatureType extraFeature = ((CustomFeature) featureType).getActivityType();
                    if (extraFeature != null) {
                        //Fall back to the feature type's name when the title is empty
                        if (StringUtils.isNullOrEmpty(((CustomFeature) featureType).getTitle())) {
                            ((CustomFeature) featureType).setTitle(extraFeature.getName(context));
                        }
                        // Hidden or filtered STANDARD features go into hiddenFeatures, so
                        // addStandardFeatures will not add the matching legacy tile either.
                        boolean isFiltered = BaseFeatureType.isFeatureFiltered(extraFeature, selectedFeatureIds);
                        if (!((CustomFeature) featureType).isHidden() && !isFiltered) {
                            addCustomFeature(context, features, activityNames, featureSet, (CustomFeature) featureType);
                            addedFeatures.add(((CustomFeature) featureType).getActivityType());
                        } else {
                            hiddenFeatures.add(((CustomFeature) featureType).getActivityType());
                        }
                    }
                } else {
                    //These are regular tiles
                    if (featureType.isVisibleFor(patient)) {
                        features.add(featureType);
                    }
                }
            }

        }
    }

    /**
     * Adds all of the standard activity icons
     *
     * @param context           An Android context
     * @param features          A List to add all of the standard activity icons to
     * @param activityNames     A map that stores the names of each activity
     * @param currentFeatures   A list of identifiers used to filter features
     */
    void addStandardFeatures(Context context, List<SpringboardItem> features, Map<String, Integer> activityNames, List<String> currentFeatures) {
        //Retrieve the enabled legacy features
        Set<BaseFeatureType> featureSet = BaseFeatureType.getFeatureSet();
        Set<BaseFeatureType> enabledFeatures = BaseFeatureType.filterEnabledFeatures(patient, featureSet);

        //Add the legacy icons that come with the app
        for (BaseFeatureType featureType : BaseFeatureType.getAllTypesInOrder()) {
            // Depends on addFeatures having run first in the same build; otherwise the added and
            // hidden sets are empty. Tiles follow getAllTypesInOrder.
            if (!isAddedOrHidden(featureType) && !BaseFeatureType.isFeatureFiltered(featureType, currentFeatures)) {
                String newName = featureType.getName(context);
                featureType.addToSpringboard(newName, features, activityNames, enabledFeatures);
            }
        }
    }

    /**
     * Hook for extra springboard items; adds nothing here
     *
     * @param context A context
     */
    void addExtraItems(Context context, List<SpringboardItem> features, Map<String, Integer> activityNames) {

    }

    private boolean isAddedOrHidden(BaseFeatureType baseFeatureType) {
        return addedFeatures.contains(baseFeatureType) || hiddenFeatures.contains(baseFeatureType);
    }

    public void setPatient(IWPPatient patient) {
        this.patient = patient;
    }

   }
