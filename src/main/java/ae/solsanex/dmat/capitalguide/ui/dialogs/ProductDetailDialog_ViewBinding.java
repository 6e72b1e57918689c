package ae.solsanex.dmat.capitalguide.ui.dialogs;

import ae.solsanex.dmat.capitalguide.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds the texts, the logo and the go-to button of ProductDetailDialog.
 */
public class ProductDetailDialog_ViewBinding implements Unbinder {
  private ProductDetailDialog target;

  private View goToButtonView;

  @UiThread
  public ProductDetailDialog_ViewBinding(ProductDetailDialog target) {
    // The dialog's decor view is the root searched for all bound ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductDetailDialog_ViewBinding(final ProductDetailDialog target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoView'", SimpleDraweeView.class);
    // Throws if the id is missing from the layout, and the message names both the field and the
    // click method.
    View view = Utils.findRequiredView(source, R.id.map_endpoint_go_to_button, "field 'goToButton' and method 'onGoToClicked'");
    target.goToButton = Utils.castView(view, R.id.map_endpoint_go_to_button, "field 'goToButton'", Button.class);
    goToButtonView = view;
    // Debounced, so a quick double tap calls onGoToClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductDetailDialog target = this.target;
    // Unbinding works once only. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.descriptionText = null;
    target.logoView = null;
    target.goToButton = null;

    // The listener is detached so the button no longer holds a reference to the dialog.
    goToButtonView.setOnClickListener(null);
    goToButtonView = null;
  }
}
