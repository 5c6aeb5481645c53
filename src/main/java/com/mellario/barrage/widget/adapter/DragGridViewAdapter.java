/*
 * Backs a draggable grid of games, showing each game's icon and name. When there are more games
 * than AppConfig.gridCellCount, the last cell becomes a "more games" entry. A drag gesture drives
 * the adapter through GridViewBaseAdapter: setHideItem hides the cell being dragged, and
 * reorderItems moves the game inside the shared list. When the hidden position is cleared, the new
 * order is written to ChatStore. Every getView call inflates a fresh view instead of reusing
 * convertView.
 */
package com.mellario.barrage.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.util.AppUtils;
import com.mellario.opensky.barrage.R;

import java.util.ArrayList;
import java.util.Collections;

public class DragGridViewAdapter extends BaseAdapter implements GridViewBaseAdapter{
    private ArrayList<GameInfo> mGameList; 
    private int mHidePosition = AdapterView.INVALID_POSITION;
    private LayoutInflater mInflater;
    private Context mContext;

    private boolean mNeedShowMoreGame;

    public DragGridViewAdapter(Context context, ArrayList<GameInfo> data) {
        mContext = context;
        mGameList = data;
        mInflater = LayoutInflater.from(context);
        // Decided once from the list size at construction; later changes to the list do not
        // re-evaluate it. For example, with gridCellCount 8 and 10 games the grid shows 8 cells: 7
        // games plus the more-games cell.
        if (data.size() > AppConfig.gridCellCount) {
            mNeedShowMoreGame = true;
        } else {
            mNeedShowMoreGame = false;
        }
    }

    @Override
    public int getCount() {
        if (mNeedShowMoreGame) {
            return AppConfig.gridCellCount;
        } else {
            return mGameList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mGameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it follows the item wherever it is moved.
        return position;
    }

    // 当gridview中的cell数量大于AppConfig.gridCellCount时，需要将最后一个cell用做显示更多游戏
    public boolean getNeedShowMoreGame() {
        return mNeedShowMoreGame;
    }

    /**
     * Counts only the cells that hold games. With gridCellCount 8 and 10 games this is 7; with 5
     * games it is 5.
     */
    public int getRealCount() {
        if (getNeedShowMoreGame()) {
            // 游戏数量大于gridCellCount时，将最后的一个cell用做显示更多游戏
            return AppConfig.gridCellCount - 1;
        } else {
            return mGameList.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (mNeedShowMoreGame) {
            // The last cell is the more-games entry and gets no tag; game cells carry their
            // package name as the tag.
            if (position == getCount() - 1) {
                view = mInflater.inflate(R.layout.moregame_item, null);
            } else {
                view = mInflater.inflate(R.layout.gridview_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
                TextView textView = (TextView) view.findViewById(R.id.item_text);
                String pkg = mGameList.get(position).pkgName;
                imageView.setImageDrawable(AppUtils.getAppIcon(mContext, pkg));
                textView.setText(mGameList.get(position).appName);
                view.setTag(pkg);
            }
        } else {
            view = mInflater.inflate(R.layout.gridview_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            String pkg = mGameList.get(position).pkgName;
            imageView.setImageDrawable(AppUtils.getAppIcon(mContext, pkg));
            textView.setText(mGameList.get(position).appName);
            view.setTag(pkg);
        }

        // The hidden cell stays laid out but invisible, so it keeps its space in the grid.
        if (position == mHidePosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // A negative index, such as AdapterView.INVALID_POSITION, leaves the list untouched.
        if (oldPosition < 0 || newPosition < 0)
            return;
        // 调整后面View的位置，及相应的数据集
        GameInfo temp = mGameList.get(oldPosition);
        // Adjacent swaps carry the moved game one slot at a time and shift each game in between by
        // one. For example, [A, B, C, D] moved from 1 to 3 gives [A, C, D, B].
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mGameList, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mGameList, i, i - 1);
            }
        }
        mGameList.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        // Only the change from a hidden item back to none, i.e. the end of a drag, saves the
        // order. Each shown game gets its current index as position and is updated through
        // ChatStore; the more-games cell is left out.
        if (mHidePosition != AdapterView.INVALID_POSITION && hidePosition == AdapterView.INVALID_POSITION) {
            int count = mNeedShowMoreGame ? getCount()-1 : getCount();
            for (int i = 0; i < count; i++) {
                GameInfo info = mGameList.get(i);
                info.position = i;
                ChatStore.getInstance().updateGame(info);
            }
        }
        mHidePosition = hidePosition;
        // Redraws so the newly hidden cell turns invisible, or the previously hidden one shows
        // again.
        notifyDataSetChanged();
    }
}
