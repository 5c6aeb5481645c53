package com.mellario.barrage.widget.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds the groups and items of a SlidingMenu and builds their views. Groups are shown in the
 * order of their numbers, items in the order they were set.
 */
public abstract class MenuAdapter {

    private final SlidingMenu menu;
    private final TreeMap<Integer, String> titles = new TreeMap<Integer, String>();
    private final TreeMap<Integer, List<SlidingMenuItem>> items = new TreeMap<Integer, List<SlidingMenuItem>>();

    public MenuAdapter(SlidingMenu menu) {
        this.menu = menu;
    }

    public void setGroup(int group, String title) {
        titles.put(group, title);
        if (!items.containsKey(group)) {
            items.put(group, new ArrayList<SlidingMenuItem>());
        }
    }

    /**
     * Appends the item to the group, creating the group without a title if it is new.
     */
    public void setItem(int group, SlidingMenuItem item) {
        if (!items.containsKey(group)) {
            setGroup(group, null);
        }
        items.get(group).add(item);
    }

    public String getTitle(int group) {
        return titles.get(group);
    }

    public abstract View getGroupView(int group, ViewGroup container);

    public abstract View getItemView(SlidingMenuItem item, ViewGroup container);

    /**
     * Called when an item view is tapped.
     */
    public abstract boolean onItemTrigger(SlidingMenuItem item);

    /**
     * Called when the menu opens or closes. Closing takes the focus away from the menu's views.
     */
    public void onMenuSwitch(boolean open) {
        if (!open) {
            menu.clearMenuFocus();
        }
    }

    Set<Integer> getGroups() {
        return items.keySet();
    }

    List<SlidingMenuItem> getItems(int group) {
        return items.get(group);
    }
}
