/*
 * Builds a dialog that hosts an IconPickerView for one icon type, with buy and cancel buttons that
 * start hidden. newInstance packs the settings into the fragment arguments. onCreate reads the
 * icon index and type back and keeps the hosting activity as context. onCreateDialog inflates the
 * layout, wires the click listeners and places the picker in the content frame. The selection,
 * confirm and dismiss listeners each receive a reference to this dialog, and launchUpgrade depends
 * on the context saved in onCreate, so it only works after onCreate has run.
 */
package info.selmevia.diary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;

public class IconPickerDialog extends DialogFragment {
    /**
     * Set through setListener; the callback method takes no arguments, so it carries no icon data.
     */
    public interface Callback {
        void onIconSelected();
    }

    protected AlertDialog alertDialog;
    Callback listener;
    Context context = null;
    protected int iconIndex = 0;

    private Button buyButton;
    private Button cancelButton;
    LinearLayout buttonLayout;


    private View view;
    private int type = 0;


    public IconPickerDialog() {

    }


    /**
     * Values go into the arguments Bundle, so they stay with the fragment if the system recreates
     * it; onCreate reads icon_index and type from it.
     */
    public static IconPickerDialog newInstance(int icon_index, int columns, int size, int type) {
        IconPickerDialog thisDialog = new IconPickerDialog();
        Bundle args = new Bundle();
        args.putInt("columns", columns);
        args.putInt("size", size);
        args.putInt("icon_index", icon_index);
        args.putInt("type", type);
        thisDialog.setArguments(args);
        return thisDialog;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();

        // Without arguments, iconIndex and type keep their default of 0.
        if (getArguments() != null) {
            iconIndex = getArguments().getInt("icon_index");
            this.type = getArguments().getInt("type");
        }

        IconTypeFragment iconTypeFragment = new IconTypeFragment();

        Bundle b = new Bundle();
        b.putInt("type", this.type);
        iconTypeFragment.setArguments(b);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        view = LayoutInflater.from(getActivity()).inflate(R.layout.icon_picker_dialog, null);

        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);

        buyButton = (Button)view.findViewById(R.id.btnBuy);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);

        buyButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton.setOnClickListener(new DismissClickListener(this));
        // The buttons get their listeners but start hidden; the layout stays GONE unless other
        // code shows it.
        buttonLayout.setVisibility(View.GONE);

        IconPickerView iconPickerView = new IconPickerView(getActivity());

        // The picker receives the stored type; the other two settings are passed here as fixed
        // numbers.
        iconPickerView.setup(getActivity(), 5, 0, this.type);


        iconPickerView.setOnIconSelectedListener(new IconSelectionListener(this));


        FrameLayout layout = (FrameLayout) view.findViewById(R.id.contentFrame);
        // Empties whatever the inflated layout put in the frame, so the picker is its only child.
        layout.removeAllViews();
        layout.addView(iconPickerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        alertDialog = new AlertDialog.Builder(activity).setView(view).create();
        return alertDialog;
    }


    // Opens the upgrade screen from the given dialog
    static void launchUpgrade(IconPickerDialog dialogFragment) {
        // The context comes from onCreate, so this needs a dialog that has already been created.
        Intent intent = new Intent();
        intent.setClass(dialogFragment.context, UpgradeActivity.class);
        IconPickerDialog.startActivityFromFragment(dialogFragment, intent);
    }


    public static void startActivityFromFragment(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        // A null intent is logged and then ignored instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
