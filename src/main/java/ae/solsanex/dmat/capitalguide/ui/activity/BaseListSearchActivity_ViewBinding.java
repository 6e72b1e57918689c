/*
 * Extends the parent binding with the list view, the empty-data text and a touch listener on the
 * root layout that forwards to onFreeSpaceTaped. Construction binds the inherited views first
 * through super. Unbind clears this class's fields before delegating, so both levels are torn down
 * together.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity_ViewBinding;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

public class BaseListSearchActivity_ViewBinding extends VenueWithMenuActivity_ViewBinding {
  private BaseListSearchActivity target;

  private View view2131296297;

  @UiThread
  public BaseListSearchActivity_ViewBinding(BaseListSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public BaseListSearchActivity_ViewBinding(final BaseListSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.listViewData = Utils.findRequiredViewAsType(source, R.id.base_list_data_list, "field 'listViewData'", ListView.class);
    target.textViewNoData = Utils.findRequiredViewAsType(source, R.id.base_list_no_data_text, "field 'textViewNoData'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_base_list_search_layout, "method 'onFreeSpaceTaped'");
    view2131296297 = view;
    // The listener returns the activity's result, which onFreeSpaceTaped always sets to true, so
    // touches on the layout are consumed there after the keyboard is hidden.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onFreeSpaceTaped();
      }
    });
  }

  @Override
  public void unbind() {
    BaseListSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewData = null;
    target.textViewNoData = null;

    view2131296297.setOnTouchListener(null);
    view2131296297 = null;

    // Called last, after this class's own references are cleared, so the parent's inherited
    // bindings are released in the same call.
    super.unbind();
  }
}
