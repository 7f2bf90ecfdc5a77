/*
 * Builds a grid of face or weather icons for picking one. setup must run first: it reads the name
 * array for the chosen picker type, resolves each name to a drawable ID, inflates the layout and
 * attaches IconAdapter to the grid. Each cell shows its icon, greyed out when the icon is locked
 * and the full icon set was not bought. A tap reports the position to the registered listener,
 * along with whether isIconEnabled allows that icon.
 */
package info.selmevia.diary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPickerView extends LinearLayout {


    private Context context;

    private View rootView;
    GridView grid;
    private LayoutInflater inflater;
    private IconAdapter adapter;
    private int[] iconResIds;
    private String packageName;

    private OnIconSelectedListener listener;

    boolean ready = false;

    /**
     * Static, so the most recently loaded arrays are shared by every picker and by isIconEnabled.
     */
    static private String faceNames[];
    static private String weatherNames[];


    ///////////// ANATOMY /////////////////////
    // IconPickerView
    //     +-- View rootView  (icon_picker_view.xml)
    //         +-- GridView grid (same file)
    //             +-- IconAdapter (GridView's adapter)
    //                 +-- getView(int position, View convertView, ViewGroup parent)
    //                       - reusable icon_picker_item.xml layouts
    //                       - display icon + disabled state
    ///////////////////////////////////////////

    private int pickerType = 0;     // 0 = face, otherwise weather


    /**
     * The item count comes from iconResIds, so the grid stays empty until setup has filled it.
     */
    public class IconAdapter extends ArrayAdapter<Integer> {

        private Context context;
        private int grayColor;

        public IconAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;

            // The alpha byte aa makes the grey tint partly transparent, and SRC_ATOP draws it only
            // over the icon's own pixels.
            grayColor = Color.parseColor("#aacccccc");     // greyish
        }

        @Override
        public int getCount() {
            return iconResIds != null ? iconResIds.length : 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            IconViewHolder holder;

            // Views are recycled: a new cell is inflated and its ImageView cached in a holder tag,
            // while a reused cell takes the holder from its tag.
            if (convertView == null) {
                // reuse icon_picker_item.xml

                convertView = inflater.inflate(R.layout.icon_picker_item, parent, false);

                holder = new IconViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (IconViewHolder) convertView.getTag();
            }


            Drawable drawable = getResources().getDrawable(iconResIds[position]);
            holder.icon.setImageDrawable(drawable);

            // When the full icon set was bought, every icon is shown enabled; otherwise
            // isIconEnabled decides.
            boolean enabled = true;
            if (!AppSettings.buyFullIcon) {
                if (!isIconEnabled(context, pickerType, position))
                    enabled = false;
            }
            if (!enabled) {
                // to make the image gray
                holder.icon.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
            }

            // A recycled cell may still carry a grey filter from an earlier locked position, so
            // enabled cells clear it.
            if (enabled) {
                holder.icon.setColorFilter(null);       // to reverse previous grey effect
            }

            // A new listener is set on each bind so it captures the current position. The enabled
            // flag it passes comes from isIconEnabled alone, without the buyFullIcon check used
            // for tinting.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIconSelected(position,
                                isIconEnabled(context, pickerType, position));
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * For faces, position 19 is free and position 20 is not. For weather, the names array is
     * loaded on first use if setup has not run, and positions index it directly, so they must lie
     * within the weather array.
     */
    public static boolean isIconEnabled(Context context, int pickerType, int position) {
        // Face icons: only the first 20 are free.
        // Weather icons: those named "activity_..." are not free.

        if (pickerType == 0) {
            return (position < 20);
        } else {
            if (weatherNames == null) {
                weatherNames = context.getResources().getStringArray(R.array.weatherNameArray);
            }

            String name1 = weatherNames[position];
            if (name1.startsWith("activity_")) {
                return false;
            }
            return true;
        }
    }

    class IconViewHolder {
        ImageView icon;
    }

    public IconPickerView(Context context) {
        super(context);
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int position, boolean isEnabled);
    }

    /**
     * Both loops fill iconResIds in array order, so a grid position is also the index into the
     * names array that isIconEnabled reads. getIdentifier yields 0 for a name with no drawable.
     */
    public void setup(final Context context, int minWidth, int viewWidth, int pickerType) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.pickerType = pickerType;

        if (pickerType == 0) {
            faceNames = getResources().getStringArray(R.array.faceNameArray);

            iconResIds = new int[faceNames.length];

            for (int ii = 0; ii != faceNames.length; ii++) {
                String name = faceNames[ii];

                int resId = this.context.getResources().getIdentifier(name, "drawable", packageName);

                iconResIds[ii] = resId;
            }
        } else {
            weatherNames = getResources().getStringArray(R.array.weatherNameArray);

            iconResIds = new int[weatherNames.length];

            for (int ii = 0; ii != weatherNames.length; ii++) {
                String name = weatherNames[ii];

                int resId = this.context.getResources().getIdentifier(name, "drawable", packageName);

                iconResIds[ii] = resId;
            }
        }


        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // define an XML resource layout for the view
        rootView = inflater.inflate(R.layout.icon_picker_view, null);

        // define an adapter to provide data
        adapter = new IconAdapter(this.context,
                R.id.tvLicense);

        // bind the view to the data
        grid = (GridView) rootView.findViewById(R.id.gridview);
        grid.setAdapter(adapter);

        ViewTreeObserver observer = this.grid.getViewTreeObserver();
        // The global layout listener is given this picker and is notified on layout passes of the
        // grid's view tree.
        observer.addOnGlobalLayoutListener(new IconPickerLayoutListener(this));

        // The inflated layout was created without a parent, so its size comes from these params:
        // full width, and height of its content.
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnIconSelectedListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

}
