/*
 * Fragment that shows one IconPickerView for the icon type passed in its arguments under "type",
 * and reports picks through OnIconChangedListener. A pick counts only when it is the add-new entry
 * or AppSettings.buyFullIcon is true. Then selectedIcon is updated and the listener told; other
 * picks are ignored.
 */
package info.selmevia.diary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class IconTypeFragment extends Fragment {

    /**
     * Stays 0 until an accepted pick. It is protected, so classes in the package can read it.
     */
    protected int selectedIcon;
    private View rootView;

    /**
     * getActivity() returns null while fields initialize, before the fragment is attached, so this
     * is set again in onCreateView.
     */
    private Context context = getActivity();
    private IconTypeFragment.OnIconChangedListener listener;
    /**
     * Stays 0 when the fragment has no arguments; Bundle.getInt also gives 0 for a missing "type"
     * key.
     */
    private int iconType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            iconType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_icon_type, container, false);

        FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.contentFrame);

        IconPickerView iconPicker = new IconPickerView(getActivity());
        iconPicker.setup(getActivity(), 5, 0, iconType);
        iconPicker.setOnIconSelectedListener(new IconPickerView.OnIconSelectedListener() {
            @Override
            public void onIconSelected(int iconIndex, boolean isAddNew) {
                if (isAddNew || AppSettings.buyFullIcon) {
                    selectedIcon = iconIndex;
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            }
        });

        FrameLayout.LayoutParams paramsPicker = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frame.addView(iconPicker, paramsPicker);

        return rootView;
    }

    public interface OnIconChangedListener{
        public void onChanged();
    }

}
