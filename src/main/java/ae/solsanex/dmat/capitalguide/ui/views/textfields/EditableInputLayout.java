/*
 * Wraps a hint-labelled text field, an icon and an error area into one view whose text, hint, icon
 * and input type come from XML attributes. Constructors that receive attributes read them first.
 * initialize then inflates the layout into this view, binds the child fields through ButterKnife
 * and hands the stored values to bindData, so bindData must run only after binding. Every text
 * change clears any shown error and then passes the new text, with this view, to the optional
 * callback.
 */
package ae.solsanex.dmat.capitalguide.ui.views.textfields;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

public class EditableInputLayout extends LinearLayout {

    /**
     * Receives this layout as well as the text, so one callback can serve several fields.
     */
    public interface OnTextChangedCallback {
        void textChanged(EditableInputLayout layout, String text);
    }

    private String mainText;
    private String hintText;
    private Drawable iconDrawable;
    /**
     * -1 marks that no input type was given; any other value goes to the EditText, with one
     * special case in bindData.
     */
    private int inputTypeFlag;
    private OnTextChangedCallback textChangedCallback;

    @BindView(R.id.editable_layout_text_input_field)
    TextInputLayout textInputLayout;

    @BindView(R.id.editable_layout_edit_text)
    AppCompatEditText editText;

    @BindView(R.id.editable_input_layout_icon)
    ImageView imageView;

    /**
     * No attributes are read here, so text and hint start empty and inputTypeFlag is set to -1.
     * The EditText therefore keeps the input type its layout defines.
     */
    public EditableInputLayout(Context context) {
        super(context);
        inputTypeFlag = -1;
        initialize(context);
    }

    public EditableInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainAttributes(context, attrs);
        initialize(context);
    }

    public EditableInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttributes(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.editable_input_layout, this);

        ButterKnife.bind(this);

        bindData();
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditableInputLayout, 0, 0);

        try {
            // The numbers are positions within the EditableInputLayout styleable, so they must
            // follow the attribute order of that declaration.
            iconDrawable = typedArray.getDrawable(1);
            mainText = typedArray.getString(3);
            hintText = typedArray.getString(0);
            inputTypeFlag = typedArray.getInt(2, -1);
        } finally {
            // Sits in finally so the TypedArray is recycled even when reading an attribute throws.
            typedArray.recycle();
        }
    }

    private void bindData() {
        if (iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
        }

        // The text watcher is already attached here, so this setText also reaches onTextChanged
        // and hideError; no callback can have been set yet, so none is notified.
        editText.setText(mainText != null ? mainText : "");
        textInputLayout.setHint(hintText != null ? hintText : "");

        // A bare password variation also needs the text class
        if (inputTypeFlag == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            // With the standard flag values, 128 alone becomes 129, a text field whose characters
            // are masked.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if(inputTypeFlag != -1) {
            editText.setInputType(inputTypeFlag);
        }
    }

    public void showError(String text) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(text);
    }

    /**
     * Runs on every edit through onTextChanged, so an error from showError stays only until the
     * user next changes the text.
     */
    public void hideError() {
        textInputLayout.setError("Empty");
        textInputLayout.setErrorEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // setEnabled on this LinearLayout does not reach its children, so the EditText is switched
        // explicitly.
        editText.setEnabled(enabled);

        super.setEnabled(enabled);
    }

    public String getText() {
        // Reads the live EditText content rather than mainText, so it reflects what the user
        // typed.
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    @OnTextChanged(R.id.editable_layout_edit_text)
    protected void onTextChanged(CharSequence s) {
        hideError();

        if (textChangedCallback != null) {
            textChangedCallback.textChanged(this, s.toString());
        }
    }

    public void setTextChangedCallback(OnTextChangedCallback textChangedCallback) {
        this.textChangedCallback = textChangedCallback;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setOnEditKeListener(View.OnKeyListener listener) {
        editText.setOnKeyListener(listener);
    }
}
