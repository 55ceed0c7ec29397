/*
 * Draws a menu inside the window as a ListView added to the activity's content frame, centred and
 * at most 320 dp wide. Each built show clears items and lets the listener add rows through addItem
 * for the level to show. The adapter builds a new row view for each item on every draw. A row
 * click runs click, which updates check marks, calls the listener, and then either builds the next
 * level in place or closes, depending on active and rebuild as the handler leaves them. Opening
 * and closing are both reported to the listener.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// 选项菜单: a list over the activity's content. The listener fills each level in onMenuShow and
// handles the clicks. Back and Menu keys stay with the activity, which calls toggle.
public class OptionMenu {

    // Owner of the menu
    public interface MenuListener {
        // Fills items for the level to show
        boolean onMenuShow(OptionMenu menu);

        // An enabled item was clicked; a checkable one already has its new state
        boolean onMenuItemClick(OptionMenu menu, OptionItem item);

        // Called when the menu opens or closes
        void onMenuVisibilityChanged(OptionMenu menu, boolean visible);

        // The activity the menu is shown over
        Activity getActivity();
    }

    // One row of the menu
    public static class OptionItem {
        /**
         * Returned by getItemId and used by the listener to tell rows apart; duplicates are not
         * checked.
         */
        public final int id;
        public String title;
        public boolean checkable, checked;
        public boolean enabled = true;
        // Leads to another level
        public boolean submenu;
        public int flags;
        // 0 keeps the default colour
        public int textColor;
        /**
         * Drawable resource id; 0 leaves the image empty, though the 32 dp slot is still laid out.
         */
        private int icon;

        /**
         * Private, so items exist only through addItem and are always in items.
         */
        private OptionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public void setIcon(int drawableRes) {
            icon = drawableRes;
        }
    }

    /**
     * Read directly by the adapter; changes appear only after notifyDataSetChanged in show.
     */
    public final List<OptionItem> items = new ArrayList<>();
    // True while shown
    public boolean visible;
    // Set false by an item that hands over to something else: the menu closes after the click
    public boolean active = true;
    // Checkable items are radio buttons
    public boolean singleChoice;
    // Set after a click: the level armed by the listener is built and shown instead of closing
    public boolean rebuild;

    private final MenuListener listener;
    private final Activity activity;
    private final ListView list;
    private final BaseAdapter adapter;

    public OptionMenu(MenuListener listener) {
        this.listener = listener;
        activity = listener.getActivity();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public OptionItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return items.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored and a fresh row is built each time, so every redraw shows
                // the item's current fields.
                return row(items.get(position));
            }
        };
        list = new ListView(activity);
        list.setAdapter(adapter);
        // Same background as the theme's windows, so its text and check marks stay readable
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.colorBackground});
        // Falls back to opaque black when the theme gives no background colour.
        list.setBackgroundColor(a.getColor(0, 0xff000000));
        // A TypedArray must be recycled after use.
        a.recycle();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click(items.get(position));
            }
        });
    }

    public OptionItem addItem(int id, String title) {
        OptionItem item = new OptionItem(id, title);
        items.add(item);
        return item;
    }

    // Shows the menu if hidden, closes it if shown
    public void toggle() {
        if (visible) close();
        else show(true);
    }

    // Shows the menu again; with build, the level the caller armed is built first
    public void refresh(boolean build) {
        show(build);
    }

    private void show(boolean build) {
        // Reset on every show, so an item that cleared active on an earlier click cannot close the
        // next level.
        active = true;
        if (build) {
            items.clear();
            // false: nothing to show
            if (!listener.onMenuShow(this)) {
                // close also clears rebuild.
                close();
                return;
            }
        }
        // Also runs while already visible, so a level rebuilt in place refreshes its rows without
        // adding the list again.
        adapter.notifyDataSetChanged();
        // Adding the list a second time would throw, because a view can have only one parent.
        if (visible) return;
        visible = true;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example: 1080 px at density 3 gives min(1080, 960) = 960 px; a 600 px screen at density
        // 2 gives 600.
        int width = Math.min(dm.widthPixels, (int) (320 * dm.density));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Centred in the content frame, over whatever the activity shows there.
        content.addView(list, new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        listener.onMenuVisibilityChanged(this, true);
    }

    private void close() {
        // Cleared even when already hidden, so a stale flag never turns a later click into a
        // rebuild.
        rebuild = false;
        if (!visible) return;
        visible = false;
        ((ViewGroup) list.getParent()).removeView(list);
        // Reported only when the menu really was shown.
        listener.onMenuVisibilityChanged(this, false);
    }

    private void click(OptionItem item) {
        // A disabled item does nothing
        if (!item.enabled) return;
        if (item.checkable) {
            if (singleChoice) {
                // Exactly the clicked item ends up checked among the checkable ones; clicking the
                // checked one leaves it checked.
                for (OptionItem other : items)
                    if (other.checkable) other.checked = other == item;
            } else {
                // Several choice: each click flips just this item.
                item.checked = !item.checked;
            }
        }
        listener.onMenuItemClick(this, item);
        // The flag as the handler leaves it decides, whatever it returns: a level's onMenuShow
        // arms the level above it and sets rebuild, so a choice lands one level up; handlers
        // that must close clear it
        if (active && rebuild) show(true);
        else close();
    }

    private View row(OptionItem item) {
        float density = activity.getResources().getDisplayMetrics().density;
        // 8 dp padding, with a 48 dp minimum height per row.
        int pad = (int) (8 * density);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setMinimumHeight((int) (48 * density));
        ImageView icon = new ImageView(activity);
        if (item.icon != 0) icon.setImageResource(item.icon);
        row.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
        TextView title = new TextView(activity);
        title.setText(item.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(pad, 0, pad, 0);
        if (item.textColor != 0) title.setTextColor(item.textColor);
        // Zero width with weight 1: the title takes whatever space the icon, check and marker
        // leave.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (item.checkable) {
            // The kind of button follows singleChoice when the row is built, matching the rule
            // click applies.
            CompoundButton check = singleChoice ? new RadioButton(activity) : new CheckBox(activity);
            check.setChecked(item.checked);
            // The row takes the click
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
        }
        if (item.submenu) {
            TextView marker = new TextView(activity);
            // Marks an item that leads to another level; only a visual hint, as click treats every
            // item alike.
            marker.setText("›");
            marker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            row.addView(marker);
        }
        // Greyed when disabled
        if (!item.enabled) row.setAlpha(0.4f);
        return row;
    }
}
