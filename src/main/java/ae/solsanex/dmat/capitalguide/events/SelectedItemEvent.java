/*
 * Event for a user selection, built either from a search item with its category or from a route
 * point; each constructor fills only its own fields.
 */
package ae.solsanex.dmat.capitalguide.events;

import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;

public class SelectedItemEvent {

  /**
   * Package-private fields; whichever constructor was not used leaves its fields null.
   */
  SearchItem searchableItem;
  PointRouteObject pointRouteObject;
  SearchCategory category;

  /**
   * Selected search item with its category.
   */
  public SelectedItemEvent(SearchItem searchableItem, SearchCategory category) {
    this.searchableItem = searchableItem;
    this.category = category;
  }

  /**
   * Selected route point.
   */
  public SelectedItemEvent(PointRouteObject pointRouteObject)
  {
    // Only pointRouteObject is set here, so getSearchableItem and getCategory return null for
    // events built this way.
    this.pointRouteObject = pointRouteObject;
  }

  public SearchItem getSearchableItem() {
    return searchableItem;
  }

  public SearchCategory getCategory() {
    return category;
  }
}
