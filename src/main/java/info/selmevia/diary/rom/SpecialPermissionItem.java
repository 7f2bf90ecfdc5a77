/*
 * Holds one row of the special-permission dialog and supplies the adapter that renders such rows.
 * SpecialPermissionAdapter inflates the row layout and caches its views in a ViewHolder stored as
 * the row's tag. It then fills the title and optional subtitle from the item at each position. The
 * adapter never reads brand or type; PermissionItemClickListener reads them.
 */
package info.selmevia.diary.rom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.selmevia.diary.R;

import java.util.ArrayList;

public class SpecialPermissionItem {

    /**
     * title, type and subtitle default to an empty string, so a subtitle that was never set counts
     * as absent in getView. brand starts null.
     */
    String title = "";
    String type = "";
    String brand;
    String subtitle = "";

    static class ViewHolder {
        public ImageView iconView;
        public TextView nameText;
        public TextView subtitleText;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tvName);
            subtitleText = view.findViewById(R.id.tvSubTitle);
            iconView = view.findViewById(R.id.image);
        }
    }


    static class SpecialPermissionAdapter extends ArrayAdapter<SpecialPermissionItem> {
        int layoutResId;

        private ArrayList<SpecialPermissionItem> items = new ArrayList<SpecialPermissionItem>();

        public SpecialPermissionAdapter(Context context, int layoutResourceId, ArrayList<SpecialPermissionItem> data) {
            super(context, layoutResourceId, data);
            this.layoutResId = layoutResourceId;
            this.items = data;
        }


        /**
         * Counts the adapter's own list reference and returns zero when that reference is null.
         */
        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }


        /**
         * Recycled rows reuse the holder kept in their tag. Both subtitle branches set the text
         * and the visibility, so a row reused from an item that had a subtitle keeps no stale
         * text. Items with an empty subtitle, such as the isEmui entries, hide that view with GONE
         * so it takes no space.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpecialPermissionItem.ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getContext(), this.layoutResId, null);
                holder = new SpecialPermissionItem.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SpecialPermissionItem.ViewHolder) convertView.getTag();
            }

            SpecialPermissionItem item = items.get(position);
            holder.nameText.setText(item.title);
            // Set Subtitle
            if (!item.subtitle.equals("")) {
                holder.subtitleText.setText(item.subtitle);
                holder.subtitleText.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleText.setText("");
                holder.subtitleText.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
