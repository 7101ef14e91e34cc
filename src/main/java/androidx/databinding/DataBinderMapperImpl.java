/*
 * Creates the view binding for an inflated layout root from the root's tag, which names both the
 * layout and its resource qualifier, so each screen-width and orientation variant gets its own
 * binding class. The layoutId argument plays no part in the choice here. A tag no case knows,
 * including a missing one, falls through to the merged mappers, where the mapper added in the
 * constructor answers for the shared card layouts. Besides the mapper list its superclass keeps,
 * the class holds no state.
 */
package androidx.databinding;

import android.view.View;

import app.databinding.AboutCardBinding;
import app.databinding.ActionsCardImplBinding;
import app.databinding.CarouselLeftGuidelineBinding;
import app.databinding.CarouselRightGuidelineAltBinding;
import app.databinding.CarouselRightGuidelineBinding;
import app.databinding.ConsoleTabbedPagerAlternateBinding;
import app.databinding.ConsoleTabbedPagerBinding;
import app.databinding.IndicatorPagerLeftAltBinding;
import app.databinding.IndicatorPagerLeftBinding;
import app.databinding.IndicatorPagerRightAltBinding;
import app.databinding.IndicatorPagerRightBinding;
import app.databinding.NewFeaturesCardBinding;
import app.databinding.NexusBackdropBinding;
import app.databinding.NexusConnectionCardBinding;
import app.databinding.NexusEdgeBinding;
import app.databinding.NexusGuidelineBinding;
import app.databinding.NexusToolbarBinding;
import app.databinding.NoResultsBinding;
import app.databinding.ServerProfileLinkBinding;
import app.databinding.TabbedPagerLinearBinding;
import app.databinding.ViewPagerIndicatorBinding;
import app.databinding.WifiSettingsCardBinding;

/**
 * What the data-binding compiler would generate: the mapper DataBindingUtil loads. It makes the
 * app's bindings, choosing the layout variant by the tag of the inflated root, and hands every
 * other layout to the uicommon mapper (the card views' layouts).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        // Adding the shared mapper here puts it in the merged list before any lookup, so the
        // default branch below can reach the shared layouts' bindings.
        addMapper(new com.lannolio.ampwifi.uicommon.DataBinderMapperImpl());
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // String.valueOf turns a null tag into "null", which matches no case, so an untagged root
        // reaches the default branch instead of throwing. Example: a root tagged
        // "layout-land/activity_nexus_0" gets a NexusGuidelineBinding, while
        // "layout/activity_nexus_0" gets a NexusToolbarBinding.
        switch (String.valueOf(view.getTag())) {
            case "layout/activity_nexus_0": return new NexusToolbarBinding(bindingComponent, view);
            case "layout-land/activity_nexus_0": return new NexusGuidelineBinding(bindingComponent, view);
            case "layout-sw600dp/activity_nexus_0": return new NexusEdgeBinding(bindingComponent, view);
            case "layout-sw600dp-land/activity_nexus_0": return new NexusBackdropBinding(bindingComponent, view);
            case "layout/fragment_nexus_connection_pager_0": return new IndicatorPagerLeftBinding(bindingComponent, view);
            case "layout-land/fragment_nexus_connection_pager_0": return new IndicatorPagerRightBinding(bindingComponent, view);
            case "layout-sw600dp/fragment_nexus_connection_pager_0": return new IndicatorPagerLeftAltBinding(bindingComponent, view);
            case "layout-sw600dp-land/fragment_nexus_connection_pager_0": return new IndicatorPagerRightAltBinding(bindingComponent, view);
            case "layout/fragment_nexus_info_pager_0": return new ViewPagerIndicatorBinding(bindingComponent, view);
            case "layout-land/fragment_nexus_info_pager_0": return new CarouselLeftGuidelineBinding(bindingComponent, view);
            case "layout-sw600dp/fragment_nexus_info_pager_0": return new CarouselRightGuidelineBinding(bindingComponent, view);
            case "layout-sw600dp-land/fragment_nexus_info_pager_0": return new CarouselRightGuidelineAltBinding(bindingComponent, view);
            case "layout/fragment_nexus_about_0": return new AboutCardBinding(bindingComponent, view);
            case "layout/fragment_nexus_add_connection_0": return new ServerProfileLinkBinding(bindingComponent, view);
            case "layout/fragment_nexus_background_media_player_0": return new ActionsCardImplBinding(bindingComponent, view);
            case "layout/fragment_nexus_connection_0": return new NexusConnectionCardBinding(bindingComponent, view);
            case "layout/fragment_nexus_network_info_0": return new WifiSettingsCardBinding(bindingComponent, view);
            case "layout/fragment_nexus_new_features_0": return new NewFeaturesCardBinding(bindingComponent, view);
            case "layout/view_no_results_0": return new NoResultsBinding(bindingComponent, view);
            // activity_main is matched in three variants (default, land and sw600dp); any other
            // activity_main tag goes to the default branch.
            case "layout/activity_main_0": return new TabbedPagerLinearBinding(bindingComponent, view);
            case "layout-land/activity_main_0": return new ConsoleTabbedPagerBinding(bindingComponent, view);
            case "layout-sw600dp/activity_main_0": return new ConsoleTabbedPagerAlternateBinding(bindingComponent, view);
            // MergedDataBinderMapper asks each added mapper in turn and returns the first binding
            // one of them makes.
            default: return super.getDataBinder(bindingComponent, view, layoutId);
        }
    }
}
