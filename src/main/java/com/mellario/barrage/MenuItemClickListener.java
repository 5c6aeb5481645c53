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
		if (item.id == 1) {
			activity.showUpdateProgressDialog();
		} else if (item.id == 4) {
			if(item.itemView != null){
				activity.shareView = item.itemView;
				activity.shareView.setEnabled(false);
			}
			activity.showShare();
		}
	}

}
