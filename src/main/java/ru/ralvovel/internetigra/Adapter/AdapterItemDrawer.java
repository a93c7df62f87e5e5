/*
 * Builds the navigation drawer rows from a string array, giving the first four positions fixed
 * icons and highlighting the selected position in orange with white bold text. The selection is an
 * index stored by setSelectItemColor and applied the next time getView renders that position;
 * position 1 is never highlighted.
 */
package ru.ralvovel.internetigra.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralvovel.internetigra.R;

// адаптер для NavigationDrawer

public class AdapterItemDrawer extends ArrayAdapter<String> {
    private String[] records;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted before any selection is set.
     */
    private int idItemSelectColor = 0;
    /**
     * Holds the position rendered by the previous getView call, -1 before the first call.
     */
    private int idOldItemSelectColor = -1;

    public AdapterItemDrawer(Context context, String[] records) {
        super(context, R.layout.item_nav,records);
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so it starts unstyled apart from the gray icon
        // tint set below.
        View itemView = inflater.inflate(R.layout.item_nav,parent, false);
        TextView name = itemView.findViewById(R.id.tvNav);
        ImageView icon = itemView.findViewById(R.id.iconItenNavigation);

        name.setText(records[position]);
        icon.setColorFilter(context.getResources().getColor(R.color.gray));

        // Position 1 is skipped by both the reset and the highlight, so it always keeps the
        // default look.
        if (idOldItemSelectColor == position && position != 1){
            deselectItem(itemView, name, icon);
        }

        if (position == idItemSelectColor  && position != 1){
            selectItem(itemView, name, icon);
        }

        idOldItemSelectColor = position;

        // Positions beyond 3 get no icon here and keep whatever the layout provides.
        switch (position){
            case 0:
                icon.setImageResource(R.drawable.check_test);
                break;
            case 1:
                icon.setImageResource(R.drawable.random);
                break;
            case 2:
                icon.setImageResource(R.drawable.statistic);
                break;
            case 3:
                icon.setImageResource(R.drawable.abou_2t);
                break;
        }

        return  itemView;
    }

    /**
     * Only stores the index; rows pick it up when the list calls getView again.
     */
    public void setSelectItemColor(int id){
        idItemSelectColor = id;
    }

    private void selectItem(View itemView, TextView name, ImageView icon){
        itemView.setBackgroundColor(context.getResources().getColor(R.color.orange_corp));
        name.setBackgroundColor(context.getResources().getColor(R.color.orange_corp));
        name.setTextColor(context.getResources().getColor(R.color.white));
        name.setTypeface(null, Typeface.BOLD);
        icon.setColorFilter(context.getResources().getColor(R.color.white));
    }

    private void deselectItem(View itemView, TextView name, ImageView icon){
        itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        name.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        name.setTextColor(context.getResources().getColor(R.color.black));
        name.setTypeface(null, Typeface.NORMAL);
        icon.setColorFilter(context.getResources().getColor(R.color.gray));
    }
}
