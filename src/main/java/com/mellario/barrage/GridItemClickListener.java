package com.mellario.barrage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.mellario.barrage.ui.MoreGameActivity;
import com.mellario.barrage.util.AppUtils;

/**
 * The grid's last cell opens the "more games" screen when the adapter says so. Every other
 * cell carries its package name as the view tag.
 */
class GridItemClickListener implements OnItemClickListener {
    final MainActivity activity;

    GridItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.mGridviewAdapter.getNeedShowMoreGame() && position == parent.getCount() - 1) {// 跳转到更多游戏界面
            Intent intent = new Intent(activity, MoreGameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("gameList", activity.mGameList);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }
        String pkg = (String) view.getTag();
        // The flag is cleared before the app service starts.
        activity.isNeedHideFloat = false;
        AppUtils.startAppService(activity, pkg);
    }
}
