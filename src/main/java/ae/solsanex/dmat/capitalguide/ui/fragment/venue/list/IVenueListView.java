/*
 * Contract between a venue list screen and its presenter: it forwards search text and switches
 * between results, empty, network-error and loading states.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.list;

import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;

import android.util.Pair;

import java.util.List;

public interface IVenueListView
{
  void searchWithText(final String text);
  void showSearchResult(final List<Pair<VenueObject, VenueSubscription>> resultList);
  void showEmptyResult();
  void showNoNetworkError();

  void showLoadingProgress();
  void hideLoadingProgress();
}
