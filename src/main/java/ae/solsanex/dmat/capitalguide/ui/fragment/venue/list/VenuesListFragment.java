/*
 * Shows venue search results driven by an IVenuePresenter that is supplied from outside through
 * setupWithPresenter. The adapter is attached and loading starts once both the bound view and the
 * presenter exist, whichever of onCreateView and setupWithPresenter comes second. A tapped venue
 * is checked for map access. It then either shows a restriction alert or returns the venue id as
 * the activity result and finishes the activity. Presenter callbacks switch between the progress
 * bar, the list and the empty views.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.list;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl.NavigateSearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.VenueSelectActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter.IVenuePresenter;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.List;

public class VenuesListFragment extends Fragment implements IVenueListView
{
  @BindView(R.id.search_object_empty_result)
  protected TextView emptyContentView;

  @BindView(R.id.search_object_empty_result_image)
  protected ImageView emptyImageView;

  @BindView(R.id.search_object_result_list)
  protected ListView resultListView;

  @BindView(R.id.search_object_progress)
  protected ProgressBar progressBar;

  /**
   * Set only by setupWithPresenter, so it can be null when onCreateView runs.
   */
  private IVenuePresenter presenter;
  private Unbinder unbinder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View contentView = inflater.inflate(R.layout.fragment_search_object, container, false);

    unbinder = ButterKnife.bind(this, contentView);

    // Without a presenter, loading waits until setupWithPresenter.
    if(presenter != null)
    {
      resultListView.setAdapter(presenter.getResultListAdapter());

      presenter.loadData();
    }

    return contentView;
  }

  public void setupWithPresenter(IVenuePresenter presenter)
  {
    this.presenter = presenter;
    // A page restored by the fragment manager already has its view, so the adapter is set here.
    if(resultListView != null)
    {
      resultListView.setAdapter(presenter.getResultListAdapter());

      presenter.loadData();
    }
  }

  @Override
  public void onDestroyView()
  {
    // The presenter field is kept, so a recreated view reattaches the same presenter in
    // onCreateView.
    super.onDestroyView();

    unbinder.unbind();
    if(presenter != null)
    {
      presenter.onDestroy();
    }
  }

  @OnItemClick(R.id.search_object_result_list)
  public void onItemClick(int position)
  {
    // A null id ends the click with no action.
    String venueId = presenter.venueIdAtPosition(position);

    if(venueId != null)
    {
      // Map access is checked for this specific venue.
      if (!SubscriptionUtil.checkFeatureAvailability(getContext(), SubscriptionUtil.FeatureType.FeatureTypeViewMap, venueId))
      {
        SubscriptionUtil.showMapRestrictionAlert(getActivity());
      }

      else

      {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(VenueSelectActivity.EXTRA_KEY_VENUE_ID, venueId);
        // The caller reads the venue id extra together with RESULT_CODE_SELECTED_VENUE.
        getActivity().setResult(NavigateSearchPresenter.RESULT_CODE_SELECTED_VENUE, resultIntent);
        getActivity().finish();
      }
    }
  }

  @Override
  public void searchWithText(String text)
  {
    presenter.searchWithText(text);
  }

  @Override
  public void showSearchResult(List<Pair<VenueObject, VenueSubscription>> resultList)
  {
    // Only visibility changes here; the rows come from the presenter's adapter attached earlier.
    resultListView.setVisibility(View.VISIBLE);
    emptyContentView.setVisibility(View.GONE);
    emptyImageView.setVisibility(View.GONE);
  }

  @Override
  public void showEmptyResult()
  {
    // The empty state reuses the text view, so its text is set each time.
    emptyContentView.setText(getString(R.string.any_matches_found));

    resultListView.setVisibility(View.GONE);
    emptyContentView.setVisibility(View.VISIBLE);
    emptyImageView.setVisibility(View.VISIBLE);
  }

  @Override
  public void showNoNetworkError()
  {

  }

  @Override
  public void showLoadingProgress()
  {
    // The list and the empty views are hidden while loading. hideLoadingProgress hides only the
    // bar, so a following showSearchResult or showEmptyResult must reveal the content.
    progressBar.setVisibility(View.VISIBLE);

    resultListView.setVisibility(View.GONE);
    emptyContentView.setVisibility(View.GONE);
    emptyImageView.setVisibility(View.GONE);
  }

  @Override
  public void hideLoadingProgress()
  {
    progressBar.setVisibility(View.GONE);
  }
}
