/*
 * Combines a country-code spinner and a phone-number field into one input. initialize inflates the
 * layout and binds the children. It then fills the spinner from two resource arrays read in
 * parallel, so position i of the codes belongs to position i of the countries, and preselects the
 * row whose country name is "United Arab Emirates". Changing the spinner selection and editing the
 * number both fire the one OnPhoneChangedCallback, and number edits clear any error first. The
 * callback carries no data, so listeners read getPhoneCode and getPhoneNumber back.
 */
package ae.solsanex.dmat.capitalguide.ui.views.textfields;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhoneEditLayout extends LinearLayout {

    public interface OnPhoneChangedCallback {
        void phoneChanged();
    }

    @BindView(R.id.phone_edit_number_layout)
    protected TextInputLayout phoneNumberInputLayout;

    @BindView(R.id.phone_number_edit_text)
    protected AppCompatEditText phoneNumberEditText;

    @BindView(R.id.phone_edit_code_spinner)
    protected Spinner phoneCodeSpinner;

    @BindView(R.id.phone_edit_icon)
    protected ImageView phoneEditImageView;

    private OnPhoneChangedCallback phoneChangedCallback;

    public PhoneEditLayout(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * The attributes go only to the superclass; this layout reads none of its own.
     */
    public PhoneEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PhoneEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @OnTextChanged(R.id.phone_number_edit_text)
    void OnTextChangedPhone(CharSequence s) {
        hideError();
        if (phoneChangedCallback != null) {
            phoneChangedCallback.phoneChanged();
        }
    }

    public String getPhoneCode() {
        // Returns the selected code string from the adapter's getItem; with no selection
        // getSelectedItem is null and String.valueOf yields "null".
        return String.valueOf(phoneCodeSpinner.getSelectedItem());
    }

    public void setPhoneCode(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Finds the row by code text, so a code at position 5 of codesList selects spinner row
            // 5; null or empty input leaves the selection as it is.
            final List<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.codesList)));
            final int index = list.indexOf(text);
            phoneCodeSpinner.setSelection(index);
        }
    }

    public String getPhoneNumber() {
        return phoneNumberEditText.getText().toString();
    }

    public void setPhoneNumber(String text) {
        // Null is stored as an empty field.
        phoneNumberEditText.setText(text != null ? text : "");
    }

    public void showError(String text) {
        phoneNumberInputLayout.setErrorEnabled(true);
        phoneNumberInputLayout.setError(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This LinearLayout's setEnabled does not reach its children, so the number's
        // TextInputLayout and the spinner are switched explicitly.
        phoneNumberInputLayout.setEnabled(enabled);
        phoneCodeSpinner.setEnabled(enabled);

        super.setEnabled(enabled);
    }

    public void hideError() {
        // Called on every number edit, so an error from showError lasts only until the next
        // change.
        phoneNumberInputLayout.setErrorEnabled(false);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.phone_edit_layout, this);

        ButterKnife.bind(this);

        // Runs after ButterKnife.bind, since the spinner field is null until then.
        phoneCodeSpinner.setAdapter(new CodesSpinnerAdapter(getResources().getStringArray(R.array.codesList), getResources().getStringArray(R.array.countirsList)));

        // The index comes from the countries array but is applied as a spinner row, which holds
        // only because both arrays share positions.
        final List<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.countirsList)));
        final int index = list.indexOf("United Arab Emirates");
        phoneCodeSpinner.setSelection(index);

        // The prompt is wrapped in a span that sets black text and parsed into a Spanned, so the
        // color applies when the spinner shows it.
        phoneCodeSpinner.setPrompt(fromHtml("<span style='color:#000000'>"+getResources().getString(R.string.phone_prompt_country_code)+"</span>"));

        phoneCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (phoneChangedCallback != null) {
                    phoneChangedCallback.phoneChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * On Android N and later this uses the two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY.
     * Older versions use the single-argument form, which is deprecated from N onward. Both give
     * the legacy parsing.
     */
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public void setTextChangedCallback(OnPhoneChangedCallback callback) {
        this.phoneChangedCallback = callback;
    }

    /**
     * Serves codesList rows and also shows countriesList names in the drop-down. getCount uses the
     * codes list, so the countries array needs at least as many entries.
     */
    public class CodesSpinnerAdapter extends BaseAdapter {

        private final List<String> codesList;
        private final List<String> countriesList;

        public CodesSpinnerAdapter(String[] codes, String[] countries) {
            codesList = new ArrayList<>();
            countriesList = new ArrayList<>();
            Collections.addAll(codesList, codes);
            Collections.addAll(countriesList, countries);
        }

        @Override
        public int getCount() {
            return codesList.size();
        }

        @Override
        public Object getItem(int i) {
            return codesList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Requires each code string to be a plain decimal number, since Long.parseLong throws
            // NumberFormatException otherwise.
            return Long.parseLong(codesList.get(i));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_phone_code, parent, false);

                holder = new ViewHolder();

                holder.countryText = (TextView) convertView.findViewById(R.id.item_phone_code_country);
                holder.codeText = (TextView) convertView.findViewById(R.id.item_phone_code_code);

                // Drop-down rows force the country label visible, while getView never touches it
                // and leaves the item layout's default.
                holder.countryText.setVisibility(VISIBLE);

                // The holder is stored under a resource-id key so it does not clash with a plain
                // tag on the row view.
                convertView.setTag(R.id.view_holder_id, holder);
            }

            holder = (ViewHolder) convertView.getTag(R.id.view_holder_id);

            // The same local first holds the country name, then the code.
            String code = countriesList.get(position);
            holder.countryText.setText(code);
            code = codesList.get(position);
            holder.codeText.setText(code);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_phone_code, parent, false);

                holder = new ViewHolder();
                // The closed spinner shows only the code, so countryText is never looked up here.
                holder.codeText = (TextView) convertView.findViewById(R.id.item_phone_code_code);
                convertView.setTag(R.id.view_holder_id, holder);
            }

            holder = (ViewHolder) convertView.getTag(R.id.view_holder_id);

            String code = codesList.get(position);
            holder.codeText.setText(code);

            return convertView;
        }

        private class ViewHolder {
            TextView countryText;
            TextView codeText;
        }
    }
}
