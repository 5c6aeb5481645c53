/*
 * Lists games with an icon, a name and a checkbox that only shows in edit mode, and tracks which
 * rows are checked. Selection is kept as a position-keyed map plus a running count. selectAll
 * resets both, and onItemClick toggles one row, then tells the listener whether every row is now
 * checked. The constructor seeds the map, so getView can read any position in the current list.
 */
package com.mellario.barrage.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.util.AppUtils;
import com.mellario.opensky.barrage.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListViewAdapter extends BaseAdapter{
    /**
     * Number of true entries in isSelected, kept in step by selectAll and onItemClick.
     */
    private int mSelectedCount = 0;
    /**
     * One entry per row of this adapter's list; getSelectedItems returns this map.
     */
    @SuppressLint("UseSparseArrays") private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
    private LayoutInflater inflater = null;
    private ArrayList<GameInfo> mGameList = null;
    private Context mContext;
    private boolean mEditMode;

    public MyListViewAdapter(Context context, ArrayList<GameInfo> data) {
        mContext = context;
        mGameList = data;
        inflater = LayoutInflater.from(context);
        selectAll(false);
    }

    @Override
    public int getCount() {
        return mGameList.size();
    }

    public boolean getEditMode() {
        return mEditMode;
    }

    @Override
    public Object getItem(int position) {
        return mGameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public HashMap<Integer, Boolean> getSelectedItems() {
        return isSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyListViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item, null);
            holder = new MyListViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyListViewHolder) convertView.getTag();
        }
        GameInfo info = mGameList.get(position);
        if (info != null) {
            holder.tv.setText(info.appName);
            holder.iv.setImageDrawable(AppUtils.getAppIcon(mContext, info.pkgName));
            if (mEditMode) {
                holder.cb.setVisibility(View.VISIBLE);
            } else {
                holder.cb.setVisibility(View.GONE);
            }
            holder.cb.setButtonDrawable(R.drawable.btn_checkbox);
            // Unboxing needs selectAll to have set this position. The constructor calls it, and so
            // does every selection reset.
            holder.cb.setChecked(isSelected.get(position));
        }
        return convertView;
    }

    /**
     * Sets every current position to isSelect and sets the count to match.
     */
    public void selectAll(boolean isSelect) {
        mSelectedCount = 0;
        if (isSelect) {
            // Only keys 0 to size-1 are written; keys left over from an earlier, longer list stay
            // in the map.
            mSelectedCount = mGameList.size();
        }
        for (int i = 0; i < mGameList.size(); i++)
            this.isSelected.put(i, isSelect);
    }

    public void onCheckBoxChanged(boolean isChecked) {
        selectAll(isChecked);
        notifyDataSetChanged();
    }

    public void onItemClick(int position) {
        // Adjusts the count from the old state before flipping the entry, so the count and the map
        // stay in step.
        if (isSelected.get(position)) {
            mSelectedCount--;
        } else {
            mSelectedCount++;
        }
        isSelected.put(position, !isSelected.get(position));
        notifyDataSetChanged();

        // For example, with 3 games and 2 checked, clicking the unchecked row raises the count to
        // 3, so checkAll is true.
        boolean checkAll = (mSelectedCount == mGameList.size()) ? true : false;
        // The listener receives a null button and must rely only on the boolean. It has to be set
        // before any click.
        mCheckedChangeListener.onCheckedChanged(null, checkAll);
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    public void setEditMode(boolean enableEditMode) {
        mEditMode = enableEditMode;
        // Leaving edit mode clears every selection. No redraw is triggered here, so the caller
        // must refresh the list.
        if (!enableEditMode) {
            selectAll(false);
        }
    }
}
