/*
 * Hosts a list of requests whose inbox or outbox behaviour is picked from a fragment argument.
 * onCreateView inflates and binds the views. onActivityCreated then creates, initialises and loads
 * the presenter, and clicks and search text are passed to it. The presenter calls back through the
 * IRequestsView methods to show progress, warnings, the adapter and the empty state. onDestroyView
 * calls the presenter without a null check, so it relies on onActivityCreated having run first.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.request;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

public class RequestsFragment extends Fragment implements IRequestsView
{
    /**
     * Argument key whose value selects the presenter in onActivityCreated.
     */
    public static final String EXTRA_KEY_REQUEST_TYPE = "requests type";
    public static final String EXTRA_VALUE_REQUEST_INBOX = "inbox type";
    public static final String EXTRA_VALUE_REQUEST_OUTBOX = "outbox type";

    /**
     * Set by ButterKnife.bind in onCreateView and nulled by unbinder in onDestroyView, so these
     * views are only usable between those two calls.
     */
    @BindView(R.id.requests_list_view)
    protected ListView listView;

    @BindView(R.id.requests_empty_view)
    protected EmptyListView emptyListView;

    /**
     * Assigned only in onActivityCreated.
     */
    private BaseRequestsPresenter presenter;

    /**
     * Created on the first showProgress and then reused.
     */
    private ProgressDialog progressDialog;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.requests_base_layout, container, false);
        // The returned Unbinder is kept so onDestroyView can drop the view references and the
        // click listener.
        unbinder = ButterKnife.bind(this, contentView);

        emptyListView.setTitleTextView(getString(R.string.no_friends_request));
        emptyListView.setDescriptionText("");

        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        // The presenter is notified before the views are unbound.
        presenter.onDestroyView();

        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstance)
    {
        super.onActivityCreated(savedInstance);

        // Everything except the inbox value falls back to the outbox presenter. For example, a
        // type of "inbox type" gives InboxRequestsPresenter, while missing arguments or a null
        // type give OutboxPresenter.
        boolean isInBoxType = false;

        if (getArguments() != null)
        {
            String type = getArguments().getString(EXTRA_KEY_REQUEST_TYPE);
            isInBoxType = EXTRA_VALUE_REQUEST_INBOX.equals(type);
            EXTRA_VALUE_REQUEST_OUTBOX.equals(type);
        }

        if(isInBoxType)
        {
            presenter = new InboxRequestsPresenter(this);
        }
        else
        {
            presenter = new OutboxPresenter(this);
        }

        // init runs before loadData on the same presenter.
        presenter.init();
        presenter.loadData();
    }

    @OnItemClick(R.id.requests_list_view)
    protected void onRequestItemClick(int position)
    {
        // The position is the row index handed over by the binding's item click listener.
        presenter.handleItemSelection(position);
    }

    @Override
    public void showProgress(String message)
    {
        if (getActivity() != null)
        {
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(getActivity());
            }

            // If the dialog is already visible, nothing changes, so a second message does not
            // replace the first.
            if (!progressDialog.isShowing() && (getActivity() != null))
            {
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideProgress()
    {
        // Does nothing when no dialog was ever created or the fragment has no activity.
        if ((getActivity() != null) && (progressDialog != null))
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showWarning(String message)
    {
        DialogUtil.getAlert(getActivity(), getString(R.string.info), message).show();
    }

    @Override
    public void setListAdapter(BaseAdapter adapter)
    {
        listView.setAdapter(adapter);
    }

    @Override
    public void showNoDataResult(boolean emptyResult)
    {
        // Exactly one of the two views is visible: true shows the empty view and false shows the
        // list.
        emptyListView.setVisibility(emptyResult ? View.VISIBLE : View.GONE);
        listView.setVisibility(!emptyResult ? View.VISIBLE : View.GONE);
    }

    @Override
    public LayoutInflater getViewLayoutInflater()
    {
        return  getActivity().getLayoutInflater();
    }

    @Override
    public void searchWithText(String searchText)
    {
        // Search is handled entirely by the presenter.
        presenter.searchWithText(searchText);
    }
}
