/*
 * Caches the icon, name and checkbox views of one list row. They are looked up once when the row
 * is inflated, and getView refills them each time the row is reused for another game.
 */
package com.mellario.barrage.widget.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.opensky.barrage.R;

public class MyListViewHolder{
    private final MyListViewAdapter adapter;
    public ImageView iv = null;
    public TextView tv = null;
    public CheckBox cb = null;

    MyListViewHolder(MyListViewAdapter adapter, View view) {
        this.adapter = adapter;

        this.iv = (ImageView) view.findViewById(R.id.item_image);
        this.tv = (TextView) view.findViewById(R.id.item_text);
        this.cb = (CheckBox) view.findViewById(R.id.item_cb);
    }
}
