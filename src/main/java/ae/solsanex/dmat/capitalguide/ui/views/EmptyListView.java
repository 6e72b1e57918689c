/*
 * A linear layout that inflates a fixed empty-list layout into itself and lets callers set its
 * title and description text. Every constructor funnels into the same initialize step, so the view
 * fields are bound before any setter can be used.
 */
package ae.solsanex.dmat.capitalguide.ui.views;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class EmptyListView extends LinearLayout {

    @BindView(R.id.empty_list_image)
    ImageView imageViewEmptyList;
    @BindView(R.id.empty_list_title)
    TextView titleTextView;
    @BindView(R.id.empty_list_description)
    TextView descriptionTextView;

    public EmptyListView(Context context) {
        super(context);
        initialize(context);
    }

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public EmptyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children to this view. The bind must
     * follow inflation, or the required lookups of the image, title and description would find no
     * children and fail.
     */
    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.empty_list_layout, this);

        ButterKnife.bind(this);
    }

    public void setTitleTextView(String title) {
        titleTextView.setText(title);
    }

    public void setDescriptionText(String text) {
        descriptionTextView.setText(text);
    }
}
