/*
 * Shared base for the type and category list screens, built on BaseListSearchActivity. On create
 * it either leaves with a no-internet dialog or sets up two adapters (a cursor adapter and a
 * list-backed adapter), shows a loading spinner and routes row taps to onItemClick. Both adapters
 * build rows through createTypeCategoryListView and tag each row with the item's id and name, so
 * subclasses can read the clicked item from the view whichever adapter is attached. The subclasses
 * supply paging, filtering and search handling through the abstract methods.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.categories;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.typescategories.TypeCategoryObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.typescategories.TypesCategoriesListResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.BaseListSearchActivity;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class TypesCategoriesBaseActivity extends BaseListSearchActivity implements AdapterView.OnItemClickListener {

    protected TypesCategoriesCursorAdapter typesCategoriesCursorAdapter;
    protected TypesCategoriesListListAdapter typesCategoriesListListAdapter;
    private EndlessScrollListener endlessScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scroll listener turns each page it reports into a loadMoreElements call in the
        // subclass; resetPagesData resets its page count.
        endlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                loadMoreElements(page);
            }
        };
        // When the reload flag is set and there is no connection, the screen closes after showing
        // the dialog. In that case the adapters are never created.
        if (PreferencesManager.getReloadVenuesListStatus(this) && !ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
            finish();
        } else {
            // No cursor is given yet; flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
            typesCategoriesCursorAdapter = new TypesCategoriesCursorAdapter(this, null, 2);
            typesCategoriesListListAdapter = new TypesCategoriesListListAdapter();
            showProgress(getString(R.string.loading_wait));
            listViewData.setOnItemClickListener(this);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The search action is marked as handled here; other items go to the base activity.
            case R.id.action_search:
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    /**
     * Used by subclasses before each new search or cancel, so paging starts again from the first
     * page.
     */
    protected void resetPagesData() {
        endlessScrollListener.resetPagesData();
    }

    protected abstract void loadMoreElements(int page);


    /**
     * Caches the row's text view so that rebinding a reused row skips findViewById.
     */
    private class TypeCategoryViewHolder {
        TextView textViewTypeCategoryName;
    }

    protected abstract void setTypesCategoriesLoader();

    protected abstract void getNextTypeCategoryPage(int page, String searchText);

    //region Search Region
    @Override
    protected abstract void doSearchRequest(String searchText);

    @Override
    protected abstract void onSearchRequestCancel();
    //endregion

    @NonNull
    private View createTypeCategoryListView(ViewGroup parent) {
        TypeCategoryViewHolder typeCategoryViewHolder = new TypeCategoryViewHolder();
        View view = getLayoutInflater().inflate(R.layout.item_typecategory_list,
                parent, false);
        typeCategoryViewHolder.textViewTypeCategoryName = (TextView) view.findViewById(R.id.item_typecategory_text);
        view.setTag(R.id.view_holder_id, typeCategoryViewHolder);
        return view;
    }

    /**
     * Returns a new response without the entries whose status is "deny"; entries with a null or
     * any other status are kept, and the input is not changed.
     */
    protected TypesCategoriesListResponse removeDenyElements(TypesCategoriesListResponse baseList) {
        TypesCategoriesListResponse newList = new TypesCategoriesListResponse();
        for (TypeCategoryObject typeCategoryObject : baseList) {
            if (!"deny".equals(typeCategoryObject.getStatus())) {
                newList.add(typeCategoryObject);
            }
        }
        return newList;
    }

    /**
     * Does nothing here; subclasses call it and then handle the click themselves.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    protected class TypesCategoriesCursorAdapter extends CursorAdapter {

        public TypesCategoriesCursorAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return createTypeCategoryListView(parent);
        }

        /**
         * Sets the same id and name tags as the list adapter, so click handling works the same
         * with either adapter.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TypeCategoryViewHolder typesCategoriesViewHolder = (TypeCategoryViewHolder) view.getTag(R.id.view_holder_id);
            typesCategoriesViewHolder.textViewTypeCategoryName.setText(cursor.getString(BaseTypeCategoryQuery.TYPE_CATEGORY_NAME));
            view.setTag(R.id.type_category_id_id, cursor.getString(BaseTypeCategoryQuery.TYPE_CATEGORY_ID));
            view.setTag(R.id.type_category_name_id, cursor.getString(BaseTypeCategoryQuery.TYPE_CATEGORY_NAME));
        }
    }

    protected class TypesCategoriesListListAdapter extends BaseAdapter {
        ArrayList<TypeCategoryObject> typeCategoriesObjects;

        /**
         * Appends to the current rows, so callers clear first when they want to replace them.
         */
        public void addVenueObjects(List<TypeCategoryObject> typeCategoriesObjects) {
            if (this.typeCategoriesObjects == null) {
                this.typeCategoriesObjects = new ArrayList<>();
            }
            this.typeCategoriesObjects.addAll(typeCategoriesObjects);
        }

        public void clearVenueObjects() {
            typeCategoriesObjects = new ArrayList<>();
            this.typeCategoriesObjects.clear();
        }

        @Override
        public int getCount() {
            return typeCategoriesObjects != null ? typeCategoriesObjects.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return typeCategoriesObjects != null ? typeCategoriesObjects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids must be numeric strings; Long.parseLong throws NumberFormatException otherwise.
            return typeCategoriesObjects != null ? Long.parseLong(typeCategoriesObjects.get(position).getId()) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder tag, so a new row is inflated only when
            // there is none to reuse.
            if (convertView == null) {
                convertView = createTypeCategoryListView(parent);
            }
            TypeCategoryViewHolder typeCategoryViewHolder = (TypeCategoryViewHolder) convertView.getTag(R.id.view_holder_id);
            typeCategoryViewHolder.textViewTypeCategoryName.setText(typeCategoriesObjects.get(position).getName());

            convertView.setTag(R.id.type_category_id_id, typeCategoriesObjects.get(position).getId());
            convertView.setTag(R.id.type_category_name_id, typeCategoriesObjects.get(position).getName());
            return convertView;
        }
    }

    protected interface BaseTypeCategoryQuery {
        String[] PROJECTION = {BaseColumns._ID,
        };
        /**
         * Column positions read by the cursor adapter's bindView.
         */
        int ID=0;
        int TYPE_CATEGORY_ID = 1;
        int TYPE_CATEGORY_NAME = 2;

    }

}
