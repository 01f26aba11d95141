/*
 * Fills each cell of a grid with an app's icon and title taken from an Item list. Views are
 * recycled, and when the adapter was built with cleaning true each cell starts a fade_out
 * animation every time it is bound.
 */
package ultra.fast.charging.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ultra.fast.charging.R;
import ultra.fast.charging.models.Item;

/**
 * Cells of the Optimize grid. With cleaning set, each cell fades out to show that its app is
 * being ended.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {
    /**
     * Fixed at construction; to stop the fade, a new adapter must be created.
     */
    private boolean cleaning;

    public CustomGridViewAdapter(Context context, ArrayList<Item> data, boolean cleaning) {
        super(context, R.layout.row_grid, data);
        this.cleaning = cleaning;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row keeps its old image and text until the two lines below overwrite them.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_grid, parent, false);
        }
        Item item = getItem(position);
        ((ImageView) row.findViewById(R.id.item_image)).setImageDrawable(item.image);
        ((TextView) row.findViewById(R.id.item_text)).setText(item.title);
        // The animation restarts on every bind, so scrolling a cell back into view fades it again.
        if (cleaning) {
            row.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        }
        return row;
    }
}
