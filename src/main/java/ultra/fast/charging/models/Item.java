package ultra.fast.charging.models;

import android.graphics.drawable.Drawable;

/**
 * A running app shown in the Optimize grid: its icon and its name.
 */
public class Item {
    public Drawable image;
    public String title;

    public Item(Drawable image, String title) {
        this.image = image;
        this.title = title;
    }
}
