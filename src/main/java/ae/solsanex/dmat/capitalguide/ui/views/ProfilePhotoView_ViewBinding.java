/*
 * Connects a ProfilePhotoView's three annotated fields to the views found by id under a source
 * view, and clears them on unbind. Given only the target, it uses the view itself as the search
 * root. The binder holds its target until unbind, which may run once; a second call finds the
 * target already null and throws.
 */
package ae.solsanex.dmat.capitalguide.ui.views;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.grantland.widget.AutofitTextView;

public class ProfilePhotoView_ViewBinding implements Unbinder {
  private ProfilePhotoView target;

  @UiThread
  public ProfilePhotoView_ViewBinding(ProfilePhotoView target) {
    this(target, target);
  }

  @UiThread
  public ProfilePhotoView_ViewBinding(ProfilePhotoView target, View source) {
    this.target = target;

    // Each lookup fails at once if its id is missing or the view is not of the stated class. The
    // title, for example, must be an AutofitTextView, not just any TextView.
    target.drawerView = Utils.findRequiredViewAsType(source, R.id.profile_photo_image, "field 'drawerView'", SimpleDraweeView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.profile_photo_title_text_view, "field 'titleTextView'", AutofitTextView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.profile_photo_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfilePhotoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerView = null;
    target.titleTextView = null;
    target.mainContainer = null;
  }
}
