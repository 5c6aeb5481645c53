/*
 * Lists games taken from a serialized list passed in the intent under "gameList", skipping the
 * first gridCellCount-1 entries. Adapter position p therefore maps to mGameList index
 * gridCellCount-1+p. In normal mode a tap launches the game by package name. In edit mode, taps
 * toggle selection, and a bottom bar offers select-all and add-to-home. Adding rewrites positions
 * in ChatStore: selected games first, then the leading entries, then the unselected ones. It then
 * reloads the game list and reports the selected packages.
 */
package com.mellario.barrage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.load.biz.LoadGameBusiness;
import com.mellario.barrage.widget.adapter.MyListViewAdapter;
import com.mellario.opensky.barrage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreGameActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ListView mListView;
    private Button mBtnAddToHome;
    private TextView mTxtSelectAll;
    private CheckBox mCbSelectAll;
    private RelativeLayout mBottomBar;
    private TextView mTxtEdit;
    private MyListViewAdapter mListviewAdapter;
    /**
     * The full list as received, including the leading entries that the list view does not show.
     */
    private ArrayList<GameInfo> mGameList;// 程序列表

    // 添加至主界面
    private void addToHomePage() {

        // The loops treat this map as holding one entry for every adapter position from 0 to
        // size-1, and they unbox each value directly.
        HashMap<Integer, Boolean> hashMap = mListviewAdapter.getSelectedItems();

        // 选中游戏的包名
        ArrayList<String> pkgList = new ArrayList<String>();

        int selectedCount = 0;

        // 更多游戏在列表中的起始位置
        int index = AppConfig.gridCellCount - 1;
        int pos = 0;
        for (int i = 0; i < hashMap.size(); i++) {
            if (hashMap.get(i)) { // 打勾选中
                selectedCount++;
                GameInfo gameInfo = mGameList.get(index + i);

                // 更新游戏在数据库的位置
                gameInfo.position = pos;
                ChatStore.getInstance().updateGame(gameInfo);
                pos++;
                // 记录包名
                pkgList.add(gameInfo.pkgName);
            }
        }

        // 有选中的游戏时，重排其余游戏在数据库中的位置并重新加载列表
        if (selectedCount > 0) {
            // Only the second and third passes and the reload are inside the try; updates from the
            // first pass are already written if a later step throws.
            try {
                // 更新之前的应用在数据库的位置
                for (int i = 0; i < index; i++) {
                    GameInfo gameInfo = mGameList.get(i);
                    // 更新游戏在数据库的位置
                    gameInfo.position = pos;
                    ChatStore.getInstance().updateGame(gameInfo);
                    pos++;
                }
                for (int i = 0; i < hashMap.size(); i++) {
                    // 把没有勾选的更新游戏在数据库的位置
                    if (!hashMap.get(i)) {
                        GameInfo gameInfo = mGameList.get(index + i);
                        // 更新游戏在数据库的位置
                        gameInfo.position = pos;
                        ChatStore.getInstance().updateGame(gameInfo);
                        pos++;
                    }
                }
                // Reloads only after every entry has its new position, so the reload sees the
                // complete new ordering.
                new LoadGameBusiness().loadGameList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 上报添加到主界面的游戏
        if (pkgList.size() > 0) {
            // pkgList is non-empty exactly when selectedCount is positive, so a report is sent
            // only if at least one game was added.
            LogReporter.logHomepageAction(1, pkgList);
        }
    }

    /**
     * Registered both on the select-all box and on the adapter's row checkboxes, so any checkbox
     * change sets select-all to the same state. setChecked with an unchanged state does not fire
     * this callback again. The label text is cleared while the box is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCbSelectAll.setChecked(isChecked);
        if (isChecked) {
            mTxtSelectAll.setText("");
        } else {
            mTxtSelectAll.setText(R.string.btn_select_all);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.txt_edit:
            // Toggles edit mode and the bottom bar together; notifyDataSetChanged redraws the rows
            // in the new mode.
            if (mListviewAdapter.getEditMode()) {
                mTxtEdit.setText(R.string.btn_edit);
                mListviewAdapter.setEditMode(false);
                mBottomBar.setVisibility(View.GONE);
            } else {
                mTxtEdit.setText(R.string.cancel);
                mListviewAdapter.setEditMode(true);
                mBottomBar.setVisibility(View.VISIBLE);
            }
            mListviewAdapter.notifyDataSetChanged();

            break;
        case R.id.btn_addto_home:
            // The screen closes after adding even when nothing was selected.
            addToHomePage();
            finish();
            break;
        case R.id.cb_select_all:
            // Runs after the click has toggled the box, so the adapter receives the new state to
            // apply to every row.
            mListviewAdapter.onCheckBoxChanged(mCbSelectAll.isChecked());
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_game_activity);

        // The intent must carry a serializable ArrayList of GameInfo under "gameList" with at
        // least gridCellCount-1 entries; otherwise subList throws.
        mGameList = (ArrayList<GameInfo>) getIntent().getExtras().getSerializable("gameList");

        List<GameInfo> tmpList = mGameList.subList(AppConfig.gridCellCount - 1, mGameList.size());
        // subList is only a view of mGameList, so its entries are copied into a separate list for
        // the adapter.
        ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
        gameList.addAll(tmpList);

        // 底部选择栏
        mBottomBar = (RelativeLayout) findViewById(R.id.layout_bottombar);
        // 添加至主界面按钮
        mBtnAddToHome = (Button) findViewById(R.id.btn_addto_home);
        mBtnAddToHome.setOnClickListener(this);

        // "全选"标签
        mTxtSelectAll = (TextView) findViewById(R.id.txt_select_all);
        // "编辑"标签
        mTxtEdit = (TextView) findViewById(R.id.txt_edit);
        mTxtEdit.setOnClickListener(this);

        // 全选复选框
        mCbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
        mCbSelectAll.setButtonDrawable(R.drawable.btn_select_all);
        mCbSelectAll.setOnCheckedChangeListener(this);
        // Both listeners are set: the click applies select-all to the rows, and the checked-change
        // updates the label.
        mCbSelectAll.setOnClickListener(this);

        /* 应用程序列表 */
        mListView = (ListView) findViewById(R.id.listview);
        mListviewAdapter = new MyListViewAdapter(this, gameList);
        mListviewAdapter.setCheckedChangeListener(this);
        mListView.setAdapter(mListviewAdapter);
        mListView.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 响应多选模式
        if (mListviewAdapter.getEditMode()) {
            mListviewAdapter.onItemClick(position);
        } else {
            // Adds back the gridCellCount-1 skipped entries to turn a row position into an
            // mGameList index.
            int index = AppConfig.gridCellCount + position - 1;

            String pkgName = mGameList.get(index).pkgName;
            AppUtils.startAppService(this, pkgName);
        }

    }

}
