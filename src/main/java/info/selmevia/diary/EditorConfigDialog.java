/*
 * Shows a dialog of editor settings with spinners for font size, text color, background color,
 * font name and style, each seeded from the current AppSettings values. onCreate must run first,
 * since it sets context and loads the settings that onCreateView reads. Each spinner gets its own
 * listener object holding this fragment. Those listeners read the package-visible context and
 * arrays, such as bgColors, by the picked position, so each array and its adapter must share one
 * order. Color rows are drawn by the inner ColorArrayAdapter, which shows a swatch beside each
 * color string.
 */
package info.selmevia.diary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class EditorConfigDialog extends DialogFragment {

    /**
     * Package-visible so listener classes such as BgColorSelectedListener can reach settings
     * through it; onCreate sets it from the host activity.
     */
    Context context = null;
    private View view;
    private TextView buyFeatureText;

    private Spinner fontSizeSpinner;
    String[] fontSizes = null;
    private ArrayAdapter<String> fontSizeAdapter;
    private Spinner textColorSpinner;
    String[] textColors = null;

    private Spinner fontNameSpinner;
    private Spinner styleSpinner;
    private Spinner bgColorSpinner;
    /**
     * BgColorSelectedListener reads this by spinner position, so it must be the same array the
     * background adapter shows.
     */
    String[] bgColors = null;

    String[] fontNames;
    private TextView bgColorLabel;
    private ColorArrayAdapter bgColorAdapter;
    private ColorArrayAdapter textColorAdapter;
    private TextView textColorLabel;
    private Button buyButton;
    private Button okButton;
    private ArrayList<String> styleNames;

    public EditorConfigDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        AppSettings.getInstance(context).loadSettings();

        // Without a host activity the dialog closes itself at once.
        if (getActivity() == null) {
            dismiss();
        }
        // A normal frame keeps a title area, so the title set in onCreateView is shown.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.diaryeditor_config, container, false);
        getDialog().setTitle(context.getString(R.string.editor_set));

        buyButton = (Button) view.findViewById(R.id.btnBuy);
        buyFeatureText = (TextView) view.findViewById(R.id.tvBuyFeature);
        textColorLabel = (TextView) view.findViewById(R.id.tvTextColor);
        bgColorLabel = (TextView) view.findViewById(R.id.tvBgColor);

        okButton = (Button) view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new DialogDismissClickListener(this));
        buyButton.setOnClickListener(new DialogFragmentDismissListener(this));

        textColorSpinner = (Spinner) view.findViewById(R.id.diaryTextColor);
        bgColorSpinner = (Spinner) view.findViewById(R.id.diaryBgColor);
        textColors = getResources().getStringArray(R.array.diaryTextColorArray);
        bgColors = getResources().getStringArray(R.array.diaryBgColorArray);

        // fontNames is read only to find the saved font's index. The spinner's own list comes from
        // a second getFontNames call below, so both calls must return the names in the same order.
        fontNames = DiaryUtils.getFontNames(context);

        bgColorAdapter = new ColorArrayAdapter(context, R.id.tvColorName, bgColors);
        textColorAdapter = new ColorArrayAdapter(context, R.id.tvColorName, textColors);

        textColorSpinner.setAdapter(textColorAdapter);
        // Listeners are attached before the saved selections are applied below, so the listeners
        // also see those selections when the spinner reports them. For the background, that writes
        // the matched color back to AppSettings, or bgColors[0] when nothing matched.
        textColorSpinner.setOnItemSelectedListener(new SecondSpinnerItemListener(this));

        bgColorSpinner.setAdapter(bgColorAdapter);
        bgColorSpinner.setOnItemSelectedListener(new BgColorSelectedListener(this));

        fontNameSpinner = (Spinner) view.findViewById(R.id.spinnerFontName);

        fontSizeSpinner = (Spinner) view.findViewById(R.id.diaryEditFontSize);
        fontSizes = getResources().getStringArray(R.array.diaryFontSizeArray);
        fontSizeAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, fontSizes);
        fontSizeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fontSizeSpinner.setAdapter(fontSizeAdapter);
        fontSizeSpinner.setOnItemSelectedListener(new ParsedSpinnerItemListener(this));

        ArrayList<String> fontNameList = new ArrayList<String>(
                Arrays.asList(DiaryUtils.getFontNames(context)));
        ArrayAdapter<String> fontNameAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item,
                fontNameList);
        fontNameAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontNameSpinner.setAdapter(fontNameAdapter);
        fontNameSpinner.setOnItemSelectedListener(new StringSpinnerItemListener(this));

        // The order of these four names gives the meaning of the
        // AppSettings.editorFontSizeStyleIndex value applied below: 0 is normal and 3 is bold
        // italic.
        styleNames = new ArrayList<String>();
        styleNames.add("normal");
        styleNames.add("bold");
        styleNames.add("italic");
        styleNames.add("bold italic");

        styleSpinner = (Spinner) view.findViewById(R.id.spinnerCustomStyle);
        ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item,
                styleNames);
        styleAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(styleAdapter);
        styleSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));

        // Each search below falls back to index 0 when the saved value is not in the array. With
        // sizes 14, 16 and 18, a saved size of 16 selects index 1, while 20 selects index 0.
        int selectedFontSizeIndex = 0;
        for (int i = 0; i < fontSizes.length; i++) {
            // Every font size entry must be a plain integer string, or parseInt throws
            // NumberFormatException and the view is not built.
            int fontSizeInt = Integer.parseInt(fontSizes[i]);
            if (fontSizeInt == AppSettings.editorFontSizeValue) {
                selectedFontSizeIndex = i;
                break;
            }
        }
        fontSizeSpinner.setSelection(selectedFontSizeIndex);

        int selectedBgColorIndex = 0;
        for (int i = 0; i < bgColors.length; i++) {
            // Color matches are exact string comparisons, so a saved #ffffff against an entry of
            // #FFFFFF falls back to index 0.
            if (AppSettings.editorBgColor.equals(bgColors[i])) {
                selectedBgColorIndex = i;
                break;
            }
        }
        bgColorSpinner.setSelection(selectedBgColorIndex);

        int selectedTextColorIndex = 0;
        for (int i = 0; i < textColors.length; i++) {
            if (AppSettings.editorFontColor.equals(textColors[i])) {
                selectedTextColorIndex = i;
                break;
            }
        }
        textColorSpinner.setSelection(selectedTextColorIndex);

        // The style index is used directly, so it must lie from 0 to 3 to match styleNames.
        styleSpinner.setSelection(AppSettings.editorFontSizeStyleIndex);

        int selectedFontNameIndex = 0;
        for (int i = 0; i < fontNames.length; i++) {
            if (AppSettings.editorFontName.equals(fontNames[i])) {
                selectedFontNameIndex = i;
                break;
            }
        }

        textColorSpinner.setSelection(selectedTextColorIndex);

        fontNameSpinner.setSelection(selectedFontNameIndex);

        // The purchase text and button are hidden in every case here.
        buyFeatureText.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        okButton.setText(context.getString(R.string.ok));

        return view;
    }


    public void attachActivity(MainActivity activity) {
    }


    /**
     * Adapter for the two color spinners. It is built without a backing list, so it reports its
     * own count and draws each row from colors itself.
     */
    class ColorArrayAdapter extends ArrayAdapter {
        private String[] colors;

        public ColorArrayAdapter(Context context,
                                 int textViewResourceId, String[] colors) {
            super(context, textViewResourceId);
            this.colors = colors;
        }

        /**
         * Needed because the superclass holds no items; it returns 0 when no array was given,
         * which leaves the spinner empty.
         */
        @Override
        public int getCount() {

            if (colors != null)
                return colors.length;

            return 0;

        }

        /**
         * Rows in the open list use the same swatch layout as the closed spinner.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row and the holder stored in its tag; a new row is inflated and
            // tagged only when none is offered.
            View row = convertView;

            ColorViewHolder holder = null;
            if (row == null) {
                row = View.inflate(getContext(), R.layout.spinner_color_select_row, null);

                holder = new ColorViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ColorViewHolder) row.getTag();
            }

            String colorName = colors[position];
            // An empty color string shows a yellow swatch. Any other value must be a form
            // Color.parseColor accepts, such as #RRGGBB, or it throws IllegalArgumentException.
            int color = Color.YELLOW;
            if (!colorName.equals("")) {
                color = Color.parseColor(colorName);
            }
            holder.colorView.setBackgroundColor(color);
            holder.colorNameView.setText(colorName);

            return row;
        }
    }

    /**
     * Caches one row's swatch and name views so getView does not look them up each time the row is
     * reused.
     */
    static class ColorViewHolder {
        public TextView colorView;
        public TextView colorNameView;

        public ColorViewHolder(View base) {
            colorView = (TextView) base.findViewById(R.id.tvColor);
            colorNameView = (TextView) base.findViewById(R.id.tvColorName);
        }
    }
}
