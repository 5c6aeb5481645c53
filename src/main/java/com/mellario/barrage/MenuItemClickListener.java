/*
 * Handles sliding-menu clicks for MainActivity: the update item shows the blocking update progress
 * dialog, and the share item disables its own view, which onResume enables again, then opens the
 * share panel. Other items are ignored.
 */
package com.mellario.barrage;

import com.mellario.barrage.widget.adapter.MySlidingAdapter;
import com.mellario.barrage.widget.slidingmenu.SlidingMenuItem;

class MenuItemClickListener implements MySlidingAdapter.SlidingAdapterListener {
	
	final MainActivity activity;

	MenuItemClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(SlidingMenuItem item) {
		if (item.id == MySlidingAdapter.ITEM_UPDATE) {
			activity.showUpdateProgressDialog();
		} else if (item.id == MySlidingAdapter.ITEM_SHARE) {
			if(item.itemView != null){
				activity.shareView = item.itemView;
				activity.shareView.setEnabled(false);
			}
			activity.showShare();
		}
	}

}
