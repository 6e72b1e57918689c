/*
 * Shows a fixed title, a hint line, an optional icon and an optional divider, with no editing of
 * its own. Constructors with attributes read them before initialize inflates the layout, binds the
 * children and keeps the Unbinder; bindData then copies the stored values into the views. The
 * title is held in mainText, so getText returns what was last set rather than reading the
 * TextView. destroy releases the icon and the bindings. Afterwards the view fields are null, so
 * setText and setHintText must not be called, and a second destroy fails in unbind.
 */
package ae.solsanex.dmat.capitalguide.ui.views.textfields;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

public class InputLayout extends RelativeLayout {

    private String mainText;
    private String hintText;
    private Drawable iconDrawable;
    private boolean showDivider;
    private Unbinder unbinder;

    @BindView(R.id.input_layout_text)
    TextView titleTextView;

    @BindView(R.id.input_layout_hint)
    TextView hintTextView;

    @BindView(R.id.input_layout_icon)
    ImageView imageView;

    @BindView(R.id.input_layout_divider)
    View dividerView;

    /**
     * Without attributes every field keeps its default: an empty title and hint, no icon and a
     * hidden divider.
     */
    public InputLayout(Context context) {
        super(context);
        initialize(context);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainAttributes(context, attrs);
        initialize(context);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttributes(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.input_layout, this);

        unbinder = ButterKnife.bind(this);

        bindData();
    }

    public void destroy() {
        iconDrawable = null;
        mainText = null;
        hintText = null;

        imageView.setImageDrawable(null);

        unbinder.unbind();
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputLayout, 0, 0);

        try {
            // These are positions within the InputLayout styleable and must match that
            // declaration's attribute order.
            iconDrawable = typedArray.getDrawable(1);
            mainText = typedArray.getString(2);
            hintText = typedArray.getString(0);
            showDivider = typedArray.getBoolean(3, false);
        } finally {
            typedArray.recycle();
        }
    }

    private void bindData() {
        if (iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
        }

        titleTextView.setText(mainText != null ? mainText : "");
        hintTextView.setText(hintText != null ? hintText : "");
        // INVISIBLE, unlike GONE, keeps the divider's space in the layout whether or not it is
        // shown.
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
    }

    public String getText() {
        // May be null when neither the attribute nor setText supplied a title, even though the
        // title view then shows an empty string.
        return mainText;
    }

    public void setText(String text) {
        mainText = text;
        titleTextView.setText(mainText);
    }

    /**
     * Updates the field and the visible hint. Unlike bindData, this does not turn null into an
     * empty string.
     */
    public void setHintText(String text) {
        hintText = text;
        hintTextView.setText(hintText);
    }
}
