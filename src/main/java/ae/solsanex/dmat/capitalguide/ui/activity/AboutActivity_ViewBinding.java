/*
 * Wires an AboutActivity's annotated fields to views found in its layout and attaches click
 * listeners that forward to onPositioningDebug and saveAdsTimeInterval; unbind reverses this. The
 * two view fields hold the clicked views so their listeners can be removed later. The target
 * reference also serves as the flag that binding is still live.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View view2131296271;

  private View view2131296325;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // in place or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.buildVersionTextView = Utils.findRequiredViewAsType(source, R.id.about_build_version_text, "field 'buildVersionTextView'", TextView.class);
    target.serverInfoTextView = Utils.findRequiredViewAsType(source, R.id.about_build_server_type_text, "field 'serverInfoTextView'", TextView.class);
    target.buildDateTextView = Utils.findRequiredViewAsType(source, R.id.about_build_build_date_text, "field 'buildDateTextView'", TextView.class);
    target.buildCommitTextView = Utils.findRequiredViewAsType(source, R.id.about_build_build_commit_text, "field 'buildCommitTextView'", TextView.class);
    target.commitLayout = Utils.findRequiredViewAsType(source, R.id.about_build_commit_layout, "field 'commitLayout'", RelativeLayout.class);
    target.separatorView = Utils.findRequiredView(source, R.id.about_build_commit_separator, "field 'separatorView'");
    // The debug button is looked up once for both the field and the click handler, then cast to
    // Button. DebouncingOnClickListener drops clicks that arrive in quick succession.
    view = Utils.findRequiredView(source, R.id.about_position_debug_button, "field 'debugPositionButton' and method 'onPositioningDebug'");
    target.debugPositionButton = Utils.castView(view, R.id.about_position_debug_button, "field 'debugPositionButton'", Button.class);
    view2131296271 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositioningDebug();
      }
    });
    target.editText = Utils.findRequiredViewAsType(source, R.id.ads_minutes_edittext, "field 'editText'", EditText.class);
    // The save button has no field; it is looked up only to carry the click listener.
    view = Utils.findRequiredView(source, R.id.ads_minutes_save, "method 'saveAdsTimeInterval'");
    view2131296325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveAdsTimeInterval();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws instead of passing silently, because target is nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buildVersionTextView = null;
    target.serverInfoTextView = null;
    target.buildDateTextView = null;
    target.buildCommitTextView = null;
    target.commitLayout = null;
    target.separatorView = null;
    target.debugPositionButton = null;
    target.editText = null;

    // Clearing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    view2131296271.setOnClickListener(null);
    view2131296271 = null;
    view2131296325.setOnClickListener(null);
    view2131296325 = null;
  }
}
