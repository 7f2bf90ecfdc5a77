/*
 * Handles taps in the special-permission list by looking up the tapped item and opening the
 * matching system settings screen. For either brand string, the "autostart" type goes to
 * LockUtils.openAutoStartSettings and the "protected" type goes to
 * RomHelper.openProtectedAppSettings. Any other brand or type does nothing, and exceptions are
 * printed and swallowed.
 */
package info.selmevia.diary.rom;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.android.lock.LockUtils;

import java.util.ArrayList;

class PermissionItemClickListener implements AdapterView.OnItemClickListener {

    final Context context;
    final ArrayList items;

    PermissionItemClickListener(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (this.context != null) {
                // position indexes items directly. This lines up with the rows because the dialog
                // passes the same list instance to the adapter and to this listener.
                SpecialPermissionItem item = (SpecialPermissionItem) this.items.get(position);
                if (item.brand.equals("xiaomi")) {
                    if (item.type.equals("autostart")) {
                        LockUtils.openAutoStartSettings(this.context);
                    } else if (item.type.equals("protected")) {
                        RomHelper.openProtectedAppSettings(this.context);
                    }
                } else if (item.brand.equals("huawei")) {
                    if (item.type.equals("autostart")) {
                        LockUtils.openAutoStartSettings(this.context);
                    } else if (item.type.equals("protected")) {
                        RomHelper.openProtectedAppSettings(this.context);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
