/*
 * Shows the guide catalog as a sectioned, searchable list built on FlexibleAdapter. At top level
 * it lists downloaded guides under one header, followed by one row per catalog category; with a
 * nonzero category_id argument it instead lists every guide of that category under a header named
 * after it. reloadGuides rebuilds and sorts the whole list. It runs on resume, on each catalog or
 * cache-status update, and when a device location arrives. That location is pushed into each
 * catalog item so sorting and binding can read distance later, search text filters rows through
 * each item's filter method, and clicks are passed to the host activity.
 */
package com.cynovik.guide.normal;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cynovik.guide.GuideApp;
import com.cynovik.guide.R;
import com.cynovik.guide.manager.EventUtil;
import com.cynovik.guide.util.LocationUtil;
import com.cynovik.guide.util.Log;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.util.StringUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PlayTrailListFrag extends Fragment implements FlexibleAdapter.OnItemClickListener {
  private static final String TAG = "GuideList";

  protected FlexibleAdapter<AbstractFlexibleItem> mAdapter;
  protected SearchView mSearchView = null;
  private FusedLocationProviderClient mFusedLocationClient;
  /**
   * Most recent fix from the fused location provider; it stays null until the first location
   * arrives.
   */
  private Location mLastLocation;
  /**
   * Lowercased query from the search box; it is null until the first edit, and while blank
   * reloadGuides skips re-filtering.
   */
  private String mSearchText;

  /**
   * Holds the location and update subscriptions. onPause disposes it and swaps in a fresh one,
   * because a disposed CompositeDisposable immediately disposes anything added to it later.
   */
  private CompositeDisposable mDisposable = new CompositeDisposable();
  /**
   * Both update streams share this consumer, so any catalog change or cache-status change rebuilds
   * the list; the emitted value is ignored.
   */
  private final Consumer mConsumer = o -> reloadGuides();

  /**
   * Section headers shared by every instance. Their order values, 0 and 3, put downloaded guides
   * above the category rows when items are sorted by header.
   */
  private static HeaderItem sDownloadedGuides = new HeaderItem(R.string.section_title_downloaded_tours, 0);
  private static HeaderItem sGuides = new HeaderItem(R.string.section_title_tours, 3);

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    mFusedLocationClient = LocationServices
        .getFusedLocationProviderClient(context);
    // Either fetches the location now or requests permission; if permission is granted later,
    // onRequestPermissionsResult retries through the dispatcher.
    PlayTrailListFragPermissionsDispatcher.getLastLocationWithPermissionCheck(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Rebuilds immediately so the list reflects catalog, download and location changes made while
    // the fragment was paused.
    reloadGuides();
    hideKeyboard();

    // These subscriptions are live only between onResume and onPause, so updates that arrive while
    // paused are applied at the next resume.
    mDisposable.addAll(LfyMaster.getInstance()
            .getCatalogManager().observeUpdates().subscribe(mConsumer),
        LfyMaster.getInstance()
            .getDownloadManager().observeCacheStatus().subscribe(mConsumer));
  }

  @SuppressWarnings("NullableProblems")
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The dispatcher calls getLastLocation only for its own request code, and only when every
    // permission was granted.
    PlayTrailListFragPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @Override
  public void onPause() {
    super.onPause();

    // This also cancels a location lookup started in onAttach that has not yet finished.
    mDisposable.dispose();
    mDisposable = new CompositeDisposable();
  }

  /**
   * Reached only through the permission dispatcher. The fix is delivered on the main thread
   * because reloadGuides touches the adapter and views; errors are only logged.
   */
  @SuppressWarnings("MissingPermission")
  void getLastLocation() {
    mDisposable.add(LocationUtil
        .currentLocation(mFusedLocationClient)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(location -> {
          mLastLocation = location;
          reloadGuides();
        }, e -> Log.e(TAG, "get last location error", e)));
  }

  /**
   * Needs a created view. Moving focus to focus_clean takes it off the search field, and if the
   * field had focus, the focus listener then shows the redeem bar again.
   */
  protected void hideKeyboard() {
    getView().findViewById(R.id.search_view).clearFocus();
    getView().findViewById(R.id.focus_clean).requestFocus();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.guide_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A nonzero category_id selects the sub-list mode that reloadGuides also checks; only that
    // mode gets this background.
    if (getArguments() != null && getArguments().getInt("category_id", 0) != 0) {
      view.setBackgroundResource(R.drawable.common_bg);
    }

    // Starts empty; reloadGuides fills it through updateDataSet.
    mAdapter = new FlexibleAdapter<>(null);
    mAdapter.addListener(this);
    RecyclerView list = view.findViewById(R.id.recycler_view);
    list.setAdapter(mAdapter);

    list.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
    list.setHasFixedSize(true);
    FlexibleItemDecoration decorator = new FlexibleItemDecoration(getActivity());
    decorator.withOffset(1);
    decorator.withBottomEdge(true);
    list.addItemDecoration(decorator);

    mAdapter.setLongPressDragEnabled(false);
    // Sections come from each item's getHeader, and sticky mode pins the current section title
    // while the list scrolls.
    mAdapter.setDisplayHeadersAtStartUp(true);
    mAdapter.setStickyHeaders(true);

    mSearchView = view.findViewById(R.id.search_view);
    // The host activity must implement GuideListFragCallback, or these casts throw
    // ClassCastException. The redeem bar stays hidden while the search box has focus.
    mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        ((GuideListFrag.GuideListFragCallback) getActivity()).hideRedeemBar();
      } else {
        ((GuideListFrag.GuideListFragCallback) getActivity()).showRedeemBar();
      }
    });
    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus, because filtering has already run on every text change.
        hideKeyboard();
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // The lowercased text serves as both the filter and the logged search term; the item
        // filters match case-insensitively anyway.
        mSearchText = newText.toLowerCase();
        updateGuideList();
        return true;
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the adapter and search view along with the view hierarchy, so they are not held
    // past it.
    mAdapter.removeListener(this);
    mAdapter = null;
    mSearchView = null;
  }

  @UiThread
  public void reloadGuides() {
    float scale = getResources().getDisplayMetrics().density;
    // 100 dp converted to pixels, used as the square size for guide images; for example, a density
    // of 2.0 gives 200 px.
    final int itemHeight = (int) (100 * scale);

    LfyMaster.LfyCatalogManager mgr = LfyMaster.getInstance()
        .getCatalogManager();
    // Until the catalog has loaded, the adapter keeps whatever it already shows.
    if (mgr.getCatalogItems() == null) {
      return;
    }

    int categoryId = 0;
    if (getArguments() != null){
      categoryId = getArguments().getInt("category_id", 0);
    }

    List<AbstractFlexibleItem> items = new ArrayList<>();
    Set<Integer> categories = new HashSet<>();
    // Built only in category mode. The games title is used when the category cannot be resolved.
    HeaderItem categoryHeader = null;
    if (categoryId != 0) {
      LfyCatalogItem.Category category = mgr.getCategory(categoryId);
      String name = category == null ? getString(R.string.section_title_games) :
          category.getTitle();
      categoryHeader = new HeaderItem(name, 0);
    }

    for (LfyCatalogItem item : LfyMaster.getInstance()
        .getCatalogManager()
        .getCatalogItems()) {
      // pass the last location to the item; later reads use getDistance(null)
      item.getDistance(mLastLocation);
      boolean downloaded = LfyMaster.getInstance().getDownloadManager().isDownloadedItem(item);

      // In category mode only matching guides are listed, all under categoryHeader. At top level
      // the set collects each category id once, and only downloaded guides get their own row.
      if (categoryId != 0) {
        if (item.getCategory() == categoryId) {
          items.add(new GuideItem(item, itemHeight, categoryHeader));
        }
      } else {
        categories.add(item.getCategory());

        if (downloaded) {
          items.add(new GuideItem(item, itemHeight, sDownloadedGuides));
        }
      }
    }

    // Adds one CategoryItem per distinct id. An id the manager cannot resolve gets a placeholder
    // with the trophy icon and the games title.
    for (Integer id : categories) {
      LfyCatalogItem.Category category = LfyMaster.getInstance().getCatalogManager().getCategory(id);

      if (category == null) {
        category = new LfyCatalogItem.Category(id, R.drawable.icon_trophy,
            getString(R.string.section_title_games));
      }

      items.add(new CategoryItem(category));
    }

    try {
      // GuideItem returns -1 and CategoryItem returns 1 when compared with the other type, so
      // guide rows come before category rows. Guides are ordered by header order, then by distance
      // with unknown (negative) distances last, then by title.
      Collections.sort(items, (lhs, rhs) -> ((Comparable) lhs).compareTo(rhs));
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "sort guides failed, location: "
          + (mLastLocation != null ? mLastLocation.toString() : "null"), e);
      FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(
          "sort failed, location: "
              + (mLastLocation != null ? mLastLocation.toString() : "null"), e));
    }

    mAdapter.updateDataSet(items);
    // Made visible here, once a data set has been built.
    if (mSearchView != null) {
      mSearchView.setVisibility(View.VISIBLE);
    }
    if (StringUtils.isNotBlank(mSearchText)) {
      // clear the adapter's remembered filter so the new data set is filtered again
      try {
        Field oldFilterEntity = mAdapter.getClass().getDeclaredField("mOldFilterEntity");
        oldFilterEntity.setAccessible(true);
        oldFilterEntity.set(mAdapter, null);
      } catch (NoSuchFieldException | IllegalAccessException e) {
        e.printStackTrace();
      }

      updateGuideList();
    }
    // A pending guide id stored on GuideApp is opened once its guide is in the catalog, then
    // cleared so later reloads don't open it again. While that id is unknown to the catalog it
    // stays set, and a pending invitation code is redeemed and cleared instead.
    if (StringUtils.isNotBlank(GuideApp.sBranchOpenGuideId)
            && mgr.findGuideById(GuideApp.sBranchOpenGuideId) != null) {
        ((GuideListFrag.GuideListFragCallback) getActivity()).openGuide(mgr.findGuideById(GuideApp.sBranchOpenGuideId));
        GuideApp.sBranchOpenGuideId = null;
    } else if (StringUtils.isNotBlank(GuideApp.sBranchInvitation)) {
        ((GuideListFrag.GuideListFragCallback) getActivity()).redeemCode(GuideApp.sBranchInvitation);
        GuideApp.sBranchInvitation = null;
    }
  }

  /**
   * Runs on each text change and after a reload with an active search. Empty text is not logged
   * but is still applied as the filter.
   */
  private void updateGuideList() {
    if (StringUtils.isNotEmpty(mSearchText)) {
      EventUtil.logSearch(getContext(), mSearchText);
    }
    mAdapter.setFilter(mSearchText);
    mAdapter.filterItems();
  }

  @Override
  public boolean onItemClick(View view, int position) {
    AbstractFlexibleItem item = mAdapter.getItem(position);

    // A guide row opens its guide through the host callback. A category row passes its id under
    // category_id, the same key onViewCreated and reloadGuides read for sub-list mode. Every click
    // is reported as handled.
    if (item instanceof GuideItem) {
      LfyCatalogItem catalogItem = ((GuideItem) item).mItem;
      ((GuideListFrag.GuideListFragCallback) getActivity()).openGuide(catalogItem);
    } else if (item instanceof CategoryItem) {
      Bundle bundle = new Bundle();
      bundle.putInt("category_id", ((CategoryItem) item).mCategory.getId());
      ((MainActivity) getActivity()).showSubList(bundle);
    }

    return true;
  }

  /**
   * Non-clickable section title that shows a string resource when one was given, and otherwise a
   * plain string. Sections are ordered by mOrder. Equality checks only mTitleRes, so any two
   * headers built from plain strings compare equal.
   */
  static class HeaderItem extends AbstractHeaderItem<HeaderItem.ViewHolder>
          implements IFilterable<Serializable>, Comparable<HeaderItem> {
    final int mTitleRes;
    final String mTitle;
    final int mOrder;

    public HeaderItem(@StringRes int titleRes, int order) {
      this.setEnabled(false);
      this.mTitleRes = titleRes;
      this.mTitle = null;
      this.mOrder = order;
    }

    public HeaderItem(String title, int order) {
      this.setEnabled(false);
      this.mTitle = title;
      this.mOrder = order;
      this.mTitleRes = 0;
    }

    @SuppressWarnings({"RefusedBequest", "EqualsWhichDoesntCheckParameterClass"})
    @Override
    public boolean equals(Object o) {
      return o instanceof HeaderItem && mTitleRes == ((HeaderItem) o).mTitleRes;
    }

    @Override
    public boolean filter(Serializable constraint) {
      // Returning false means a search never matches a header row itself.
      return false;
    }

    @Override
    public int compareTo(@NonNull HeaderItem item) {
      // For example, 0 - 3 gives -3, which puts the downloaded section before the guides section.
      return mOrder - item.mOrder;
    }

    @Override
    public int getLayoutRes() {
      return R.layout.guide_list_header;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
      return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, int position,
                               List payloads) {
      if (mTitleRes != 0) {
        holder.title.setText(mTitleRes);
      } else {
        holder.title.setText(mTitle);
      }
    }

    static class ViewHolder extends FlexibleViewHolder {
      TextView title;

      public ViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter, true);
        // The header layout's root view is the TextView itself, and true marks this holder as a
        // sticky header.
        title = (TextView) view;
      }
    }
  }

  /**
   * Row for one catalog guide. Its header is fixed at construction because setHeader ignores
   * changes, and equality delegates to the catalog item. Sorting and binding read the distance
   * through getDistance(null).
   */
  static class GuideItem extends AbstractFlexibleItem<GuideItem.ViewHolder> implements
      ISectionable<GuideItem.ViewHolder, HeaderItem>,
      IFilterable<Serializable>, Serializable, Comparable<AbstractFlexibleItem> {
    private static final long serialVersionUID = -2034431947462326195L;
    final LfyCatalogItem mItem;
    final int mItemHeight;
    final HeaderItem mHeader;

    public GuideItem(LfyCatalogItem item, int height, HeaderItem header) {
      this.mItem = item;
      this.mItemHeight = height;
      this.mHeader = header;
    }

    @Override
    public HeaderItem getHeader() {
      return mHeader;
    }

    @Override
    public void setHeader(HeaderItem header) {
    }

    @Override
    public int getLayoutRes() {
      return R.layout.guide_list_item;
    }

    @SuppressWarnings({"RefusedBequest", "EqualsWhichDoesntCheckParameterClass"})
    @Override
    public boolean equals(Object o) {
      return o instanceof GuideItem && mItem.equals(((GuideItem) o).mItem);
    }

    @SuppressWarnings("NullableProblems")
    public int compareTo(AbstractFlexibleItem o) {
      // Any non-guide row, in this list a CategoryItem, sorts after guides.
      if (!(o instanceof GuideItem))
        return -1;
      GuideItem other = (GuideItem) o;
      int headerCmp = mHeader.compareTo(other.mHeader);
      if (headerCmp != 0) {
        return headerCmp;
      }

      float distance = mItem.getDistance(null);
      float otherDistance = other.mItem.getDistance(null);

      // If both distances are unknown, the guides are ordered by default-locale title ignoring
      // case; if only one is unknown, that guide goes last. For example, 250 against -1 puts the
      // 250 m guide first.
      if (distance < 0 && otherDistance < 0) {
        return StringUtil.compareIgnoreCase(mItem.getDefaultLocale().getTitle(),
            other.mItem.getDefaultLocale().getTitle());
      } else if (distance < 0) {
        return 1;
      } else if (otherDistance < 0) {
        return -1;
      } else {
        return Float.compare(distance, otherDistance);
      }
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
      return new ViewHolder(view, adapter);
    }

    @Override
    public boolean filter(Serializable constraint) {
      String content = (String) constraint;
      LfyCatalogItem.LocaleResource res =
          mItem.getDefaultLocale();
      // Matches when the query is a substring of the title, subtitle or location name, ignoring
      // case.
      return StringUtils.containsIgnoreCase(res.getTitle(), content)
          || StringUtils.containsIgnoreCase(res.getSubtitle(), content)
          || StringUtils.containsIgnoreCase(res.getLocationName(), content);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, int position,
                               List payloads) {
      // The image is requested at the square size computed in reloadGuides.
      holder.image.setImageURI(Uri.parse(mItem.getImageUrl(mItemHeight, mItemHeight)));
      LfyCatalogItem.LocaleResource res = mItem.getDefaultLocale();
      holder.title.setText(res.getTitle());
      // A category row may have hidden these in a reused holder.
      holder.subtitle.setVisibility(View.VISIBLE);
      holder.distance.setVisibility(View.VISIBLE);
      // Location name takes precedence; the subtitle is shown only when the location name is
      // empty.
      if (StringUtils.isNotEmpty(res.getLocationName())) {
        holder.subtitle.setText(res.getLocationName());
      } else {
        holder.subtitle.setText(res.getSubtitle());
      }

      float distance = mItem.getDistance(null);
      // For example, 850 gives "850 m", 2500 gives "2.5 Km" and 12000 gives "12 Km"; a negative
      // distance clears the text. Locale.US keeps the decimal point a dot.
      if (distance < 0) {
        holder.distance.setText("");
      } else if (distance < 1000) {
        holder.distance.setText(String.format(Locale.US, "%.0f m", distance));
      } else if (distance < 3000) {
        holder.distance.setText(String.format(Locale.US, "%.1f Km", distance / 1000));
      } else {
        holder.distance.setText(String.format(Locale.US, "%.0f Km", distance / 1000));
      }

      LfyMaster.LfyPaymentManager paymentManager = LfyMaster.getInstance().getPaymentManager();
      // The price tag is hidden for guides that are downloaded, free or bought; otherwise it shows
      // the currency symbol and price in red.
      if (LfyMaster.getInstance().getDownloadManager().isDownloadedItem(mItem)
              || mItem.isFree() || paymentManager.isGuideBought(mItem)) {
        holder.tag.setVisibility(View.GONE);
      } else {
        holder.tag.setVisibility(View.VISIBLE);
        holder.tag.setTextColor(Color.RED);
        // Currency.getInstance expects an ISO 4217 code and throws IllegalArgumentException for
        // any other value.
        String symbol = Currency.getInstance(paymentManager.getCurrency(mItem)).getSymbol();
        holder.tag.setText(String.format("%s %s", symbol, paymentManager.getPrice(mItem)));
      }
    }

    static class ViewHolder extends FlexibleViewHolder {
      final SimpleDraweeView image;
      final TextView title;
      final TextView subtitle;
      final TextView distance;
      final TextView tag;

      public ViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        image = view.findViewById(R.id.guide_image);
        // Keeps images square, matching the equal width and height requested in bindViewHolder.
        image.setAspectRatio(1f);
        title = view.findViewById(R.id.guide_title);
        subtitle = view.findViewById(R.id.guide_subtitle);
        distance = view.findViewById(R.id.guide_distance);
        tag = view.findViewById(R.id.guide_tag);
      }
    }
  }

  /**
   * Top-level row that opens a category's sub-list. It reuses the guide row layout and holder and
   * hides the fields only guides fill. It always sits under sGuides, so it follows the downloaded
   * section, and equality is by category id.
   */
  static
  class CategoryItem extends AbstractFlexibleItem<GuideItem.ViewHolder> implements
      ISectionable<GuideItem.ViewHolder, HeaderItem>,
      IFilterable<Serializable>, Serializable, Comparable<AbstractFlexibleItem> {
    private LfyCatalogItem.Category mCategory;

    public CategoryItem(LfyCatalogItem.Category category) {
      this.mCategory = category;
    }

    @SuppressWarnings({"RefusedBequest", "EqualsWhichDoesntCheckParameterClass"})
    @Override
    public boolean equals(Object o) {
      return o instanceof CategoryItem && mCategory.getId() == ((CategoryItem) o).mCategory.getId();
    }

    @Override
    public void setHeader(HeaderItem header) {
    }

    @Override
    public int getLayoutRes() {
      return R.layout.guide_list_item;
    }

    @Override
    public GuideItem.ViewHolder createViewHolder(View view,
                                                 FlexibleAdapter<IFlexible> adapter) {
      return new GuideItem.ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, GuideItem.ViewHolder holder,
                               int position, List<Object> payloads) {
      holder.image.setImageURI(mCategory.getIconUri());
      holder.title.setText(mCategory.getTitle());
      holder.subtitle.setVisibility(View.GONE);
      holder.distance.setVisibility(View.GONE);
      holder.tag.setVisibility(View.GONE);
    }

    @Override
    public boolean filter(Serializable constraint) {
      String content = (String) constraint;
      return StringUtils.containsIgnoreCase(mCategory.getTitle(), content);
    }

    @Override
    public HeaderItem getHeader() {
      return sGuides;
    }

    @Override
    public int compareTo(@NonNull AbstractFlexibleItem o) {
      // Returning 1 against a guide agrees with GuideItem's -1 in the reverse case; categories are
      // ordered by title, ignoring case.
      if (!(o instanceof CategoryItem))
        return 1;
      CategoryItem other = (CategoryItem) o;

      return StringUtil.compareIgnoreCase(
          mCategory.getTitle(),
          other.mCategory.getTitle());
    }
  }
}
