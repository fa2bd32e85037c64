/*
 * Builds the binding object for any of the app's fifteen data-binding layouts from a layout
 * resource id and its inflated root view, and answers the reverse lookups the data-binding runtime
 * asks of a mapper. getDataBinder turns the R.layout id into a private case number through
 * INTERNAL_LAYOUT_ID_LOOKUP, switches on it, and checks the root's tag before constructing the
 * binding. getLayoutId goes from a tag string back to the R.layout id, and convertBrIdToString
 * gives the name of a BR id. The three tables must list the same layouts: a layout added to one
 * but not the others is either never bound or never recognised by its tag.
 */
package br.com.fenvitia.jshtv;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import br.com.fenvitia.jshtv.databinding.ActivitySplashScreenBindingImpl;
import br.com.fenvitia.jshtv.databinding.ActivityPlayerVodBindingImpl;
import br.com.fenvitia.jshtv.databinding.ActivityMainBindingImpl;
import br.com.fenvitia.jshtv.databinding.FragmentLiveBindingImpl;
import br.com.fenvitia.jshtv.databinding.ItemMainLiveListBindingImpl;
import br.com.fenvitia.jshtv.databinding.FragmentVodBindingImpl;
import br.com.fenvitia.jshtv.databinding.FragmentSeriesBindingImpl;
import br.com.fenvitia.jshtv.databinding.FragmentKidsBindingImpl;
import br.com.fenvitia.jshtv.databinding.FragmentSoapBindingImpl;
import br.com.fenvitia.jshtv.databinding.ActivityLiveFullscreenBindingImpl;
import br.com.fenvitia.jshtv.databinding.ItemChannelListPlayerBindingImpl;
import br.com.fenvitia.jshtv.databinding.ItemEpgListPlayerBindingImpl;
import br.com.fenvitia.jshtv.databinding.ItemMenuPlayerBindingImpl;
import br.com.fenvitia.jshtv.databinding.ItemMenuCategoryBindingImpl;
import br.com.fenvitia.jshtv.databinding.DialogPasswordAdultBindingImpl;

/**
 * Written by hand in place of the data-binding compiler's output: maps each data-binding layout
 * (recognised by its root tag "layout/<name>_0") to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private case numbers for the switch in getDataBinder. They start at 1 because
   * SparseIntArray.get returns 0 for an absent key, so 0 has to stay free to mean "not one of this
   * module's layouts". Each must be distinct, but their order means nothing.
   */
  private static final int LAYOUT_ACTIVITYSPLASHSCREEN = 1;

  private static final int LAYOUT_ACTIVITYMAIN = 2;

  private static final int LAYOUT_FRAGMENTLIVE = 3;

  private static final int LAYOUT_ITEMMAINLIVELIST = 4;

  private static final int LAYOUT_ACTIVITYPLAYERVOD = 5;

  private static final int LAYOUT_FRAGMENTVOD = 6;

  private static final int LAYOUT_FRAGMENTSERIES = 7;

  private static final int LAYOUT_FRAGMENTKIDS = 8;

  private static final int LAYOUT_FRAGMENTSOAP = 9;

  private static final int LAYOUT_ACTIVITYLIVEFULLSCREEN = 10;

  private static final int LAYOUT_ITEMCHANNELLISTPLAYER = 11;

  private static final int LAYOUT_ITEMEPGLISTPLAYER = 12;

  private static final int LAYOUT_ITEMMENUPLAYER = 13;

  private static final int LAYOUT_ITEMMENUCATEGORY = 14;

  private static final int LAYOUT_DIALOGPASSWORDADULT = 15;

  /**
   * Keyed by R.layout id and valued by the case numbers above. The capacity of 4 is only an
   * initial size; the array grows to hold all fifteen entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    // A layout that getDataBinder should bind must be entered here. One left out falls through to
    // the null return even if the switch has a case for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.activity_splash_screen, LAYOUT_ACTIVITYSPLASHSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.activity_player_vod, LAYOUT_ACTIVITYPLAYERVOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.fragment_live, LAYOUT_FRAGMENTLIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.item_main_live_list, LAYOUT_ITEMMAINLIVELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.fragment_vod, LAYOUT_FRAGMENTVOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.fragment_series, LAYOUT_FRAGMENTSERIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.fragment_kids, LAYOUT_FRAGMENTKIDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.fragment_soap, LAYOUT_FRAGMENTSOAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.activity_live_fullscreen, LAYOUT_ACTIVITYLIVEFULLSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.item_channel_list_player, LAYOUT_ITEMCHANNELLISTPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.item_epg_list_player, LAYOUT_ITEMEPGLISTPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.item_menu_player, LAYOUT_ITEMMENUPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.item_menu_category, LAYOUT_ITEMMENUCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.fenvitia.jshtv.R.layout.dialog_password_adult, LAYOUT_DIALOGPASSWORDADULT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A missing key gives 0, so the method returns null and another registered mapper can be
    // tried. For R.layout.activity_main this gives 2, which selects the ActivityMainBindingImpl
    // case below.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root's tag is the marker that identifies a data-binding layout. A root without one is
      // rejected with a RuntimeException rather than bound.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLIVEFULLSCREEN: {
          // Each case accepts only the exact "_0" tag of its own layout. Any other tag, such as
          // one from a different layout passed with this id, raises IllegalArgumentException
          // naming the tag received.
          if ("layout/activity_live_fullscreen_0".equals(tag)) {
            return new ActivityLiveFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_live_fullscreen is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHANNELLISTPLAYER: {
          if ("layout/item_channel_list_player_0".equals(tag)) {
            return new ItemChannelListPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channel_list_player is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEPGLISTPLAYER: {
          if ("layout/item_epg_list_player_0".equals(tag)) {
            return new ItemEpgListPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_epg_list_player is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMENUPLAYER: {
          if ("layout/item_menu_player_0".equals(tag)) {
            return new ItemMenuPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_menu_player is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMENUCATEGORY: {
          if ("layout/item_menu_category_0".equals(tag)) {
            return new ItemMenuCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_menu_category is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPASSWORDADULT: {
          if ("layout/dialog_password_adult_0".equals(tag)) {
            return new DialogPasswordAdultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_password_adult is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVOD: {
          if ("layout/fragment_vod_0".equals(tag)) {
            return new FragmentVodBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_vod is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSERIES: {
          if ("layout/fragment_series_0".equals(tag)) {
            return new FragmentSeriesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_series is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKIDS: {
          if ("layout/fragment_kids_0".equals(tag)) {
            return new FragmentKidsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_kids is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSOAP: {
          if ("layout/fragment_soap_0".equals(tag)) {
            return new FragmentSoapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_soap is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPLAYERVOD: {
          if ("layout/activity_player_vod_0".equals(tag)) {
            return new ActivityPlayerVodBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_player_vod is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASHSCREEN: {
          if ("layout/activity_splash_screen_0".equals(tag)) {
            return new ActivitySplashScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIVE: {
          if ("layout/fragment_live_0".equals(tag)) {
            return new FragmentLiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_live is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMAINLIVELIST: {
          if ("layout/item_main_live_list_0".equals(tag)) {
            return new ItemMainLiveListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_main_live_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids that are not in the lookup; every mapped id either returns a binding or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Every path returns null, so this mapper builds no binding from an array of root views,
    // whatever the layout id.
    if(views == null || views.length == 0) {
      return null;
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The holder class is initialised by Java on its first use, so this table is built only when a
    // tag is first looked up. "layout/fragment_live_0" gives R.layout.fragment_live, and any
    // unlisted string gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0, 7, 41 or 55, the four entries of InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The library's base-adapters mapper is listed so that the merged mapper that registers this
    // one registers it too.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Names for the ids in BR. It must be kept in step with BR when a bindable property is added, or
   * convertBrIdToString returns null for the new id.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.buffering, "buffering");
      sKeys.put(BR.model, "model");
      sKeys.put(BR.status, "status");
    }
  }

  /**
   * Reverse of the tag check in getDataBinder: every tag string accepted there appears here with
   * that layout's R.layout id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_splash_screen_0", br.com.fenvitia.jshtv.R.layout.activity_splash_screen);
      sKeys.put("layout/activity_player_vod_0", br.com.fenvitia.jshtv.R.layout.activity_player_vod);
      sKeys.put("layout/activity_main_0", br.com.fenvitia.jshtv.R.layout.activity_main);
      sKeys.put("layout/fragment_live_0", br.com.fenvitia.jshtv.R.layout.fragment_live);
      sKeys.put("layout/item_main_live_list_0", br.com.fenvitia.jshtv.R.layout.item_main_live_list);
      sKeys.put("layout/fragment_vod_0", br.com.fenvitia.jshtv.R.layout.fragment_vod);
      sKeys.put("layout/fragment_series_0", br.com.fenvitia.jshtv.R.layout.fragment_series);
      sKeys.put("layout/fragment_kids_0", br.com.fenvitia.jshtv.R.layout.fragment_kids);
      sKeys.put("layout/fragment_soap_0", br.com.fenvitia.jshtv.R.layout.fragment_soap);
      sKeys.put("layout/activity_live_fullscreen_0", br.com.fenvitia.jshtv.R.layout.activity_live_fullscreen);
      sKeys.put("layout/item_channel_list_player_0", br.com.fenvitia.jshtv.R.layout.item_channel_list_player);
      sKeys.put("layout/item_epg_list_player_0", br.com.fenvitia.jshtv.R.layout.item_epg_list_player);
      sKeys.put("layout/item_menu_player_0", br.com.fenvitia.jshtv.R.layout.item_menu_player);
      sKeys.put("layout/item_menu_category_0", br.com.fenvitia.jshtv.R.layout.item_menu_category);
      sKeys.put("layout/dialog_password_adult_0", br.com.fenvitia.jshtv.R.layout.dialog_password_adult);
    }
  }
}
