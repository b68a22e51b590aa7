/*
 * Inflates six generated view-binding classes with a layout inflater from the Robolectric
 * application. For each one it checks that the binding's field is the very view found by id in the
 * inflated root. assertSame compares identity, so a field that pointed at a different view with
 * the same content would fail.
 */
package com.brivitra.patientengagement.core.databinding;

import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import com.brivitra.patientengagement.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core buttons' and H2G views' bindings each bind the views of their layout. */
@RunWith(RobolectricTestRunner.class)
public class CoreBindingsTest {
    /**
     * The generated one-argument inflate builds each layout with no parent.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void bindingsFindTheirLayoutsViews() {
        WpCoreStandardButtonBinding standard = WpCoreStandardButtonBinding.inflate(inflater);
        assertSame(standard.getRoot().findViewById(R.id.button_text_view), standard.buttonTextView);
        WpCoreLinkButtonBinding link = WpCoreLinkButtonBinding.inflate(inflater);
        assertSame(link.getRoot().findViewById(R.id.icon_view), link.iconView);
        WpCoreActionStripButtonBinding strip = WpCoreActionStripButtonBinding.inflate(inflater);
        // In the action-strip layout the root itself is the bound view, so the field is compared
        // with getRoot() rather than looked up by id.
        assertSame(strip.getRoot(), strip.containingLinearLayout);
        WpH2gBannerBinding banner = WpH2gBannerBinding.inflate(inflater);
        assertSame(banner.getRoot().findViewById(R.id.wp_dismiss_button), banner.wpDismissButton);
        WpH2gDatasourceFragmentBinding list = WpH2gDatasourceFragmentBinding.inflate(inflater);
        assertSame(list.getRoot().findViewById(R.id.wp_community_datasource_listroot), list.wpCommunityDatasourceListroot);
        WpH2gDatasourceItemBinding item = WpH2gDatasourceItemBinding.inflate(inflater);
        assertSame(item.getRoot().findViewById(R.id.wp_community_datasource_name), item.wpCommunityDatasourceName);
    }
}
