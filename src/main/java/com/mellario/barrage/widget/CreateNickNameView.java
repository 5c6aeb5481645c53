/*
 * Shows a centred panel where the user picks a nickname, with a text field, a random-name button
 * and an OK button. At creation it registers with EventBus and at once asks NickNameBusiness for a
 * random name. NickNameEvents then either fill the field or report whether a save worked. A click
 * on either button disables it under a waiting label until the matching event, or for OK a detach,
 * re-enables it. Taps outside the panel and the back key run the close listener.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.load.biz.NickNameBusiness;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

/**
 * 创建昵称的浮层
 */
public class CreateNickNameView extends LinearLayout {
	EditText edtNick = null;
	Button btnRandom = null;
	Button btnOK = null;
	NickNameBusiness nickNameBusiness = null;
	/**
	 * Runs only when a save succeeds.
	 */
	OnSaveNickSuccess onSaveNickSuccess = null;
	LinearLayout centerLay = null;
	OnClickListener backClick = null;// 点击关闭的监听

	public CreateNickNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CreateNickNameView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		centerLay = new LinearLayout(context);
		centerLay.setGravity(Gravity.CENTER);
		centerLay.setOrientation(VERTICAL);
		int padding = DensityUnits.dip.toPx(20);
		centerLay.setPadding(padding, padding, padding, padding);
		TextView textView = new TextView(context);
		textView.setText(R.string.make_nick_for_yourself);
		textView.setTextSize(DensityUnits.sp.toPx(9));
		textView.setTextColor(Color.parseColor("#666666"));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		centerLay.addView(textView, lp);
		LayoutParams nickLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		nickLp.setMargins(0, DensityUnits.dip.toPx(15), 0, 0);

		LinearLayout nickLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.nick_edit_layout, null);
		nickLayout.setOrientation(HORIZONTAL);
		nickLayout.setGravity(Gravity.CENTER);
		edtNick = (EditText) nickLayout.findViewById(R.id.edt_nick);
		btnRandom = (Button) nickLayout.findViewById(R.id.btn_Random);
		centerLay.addView(nickLayout, nickLp);

		btnOK = new Button(context);
		btnOK.setBackgroundResource(R.drawable.btn_submit);
		btnOK.setTextColor(Color.WHITE);
		btnOK.setText(R.string.ok);
		btnOK.setTextSize(DensityUnits.sp.toPx(9));
		btnOK.setOnClickListener(clickListener);
		btnRandom.setOnClickListener(clickListener);

		LayoutParams okLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		okLp.setMargins(0, DensityUnits.dip.toPx(15), 0, 0);
		centerLay.addView(btnOK, okLp);
		centerLay.setBackgroundResource(R.drawable.info_dialog_bg);
		// The panel width is 4/5 of the shorter screen side, so it fits in either orientation; a
		// 1080 x 1920 screen gives 864 px.
		LayoutParams centerLp = new LayoutParams(Math.min(AppConfig.screenWidth,  AppConfig.screenHeight) * 4 / 5,
				LayoutParams.WRAP_CONTENT);

		addView(centerLay, centerLp);
		// Setting even a null listener makes the panel clickable, so taps on it are consumed and
		// never reach this view's close handling.
		centerLay.setOnClickListener(null);
		nickNameBusiness = new NickNameBusiness();
		// Registered before the query, so an answer that comes before the view is attached is not lost.
		EventBus.getDefault().register(this);
		nickNameBusiness.queryRandomNick();
		// Taps that land on this outer view, outside the panel, reach clickListener and close.
		setOnClickListener(clickListener);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnOK) {
				String nickName = edtNick.getText().toString();
				// Accepts 2 to 12 characters after trimming, so a one-letter or 13-character name
				// shows a toast. The untrimmed text is what gets saved.
				if (nickName == null || nickName.trim().length() <= 1 || nickName.trim().length()>=13) {
					Toast.makeText(getContext(), R.string.input_true_nick, Toast.LENGTH_SHORT)
							.show();
				} else {
					// OK stays disabled under a waiting label until a save result event or a
					// detach.
					nickNameBusiness.saveMyNick(nickName);
					btnOK.setClickable(false);
					btnOK.setText(R.string.waiting);
				}
			} else if (v == btnRandom) {
				// The random button stays disabled until a code 0 event comes back.
				nickNameBusiness.queryRandomNick();
				btnRandom.setText(R.string.loading);
				btnRandom.setClickable(false);
			}else if (v == CreateNickNameView.this) {
				if (backClick != null) {
				    backClick.onClick(v);
				}
			}

		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the up event of a back press runs the close listener, so one press closes once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (backClick != null) {
			    backClick.onClick(this);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		// Events are received only while attached to a window, and from creation to the first attach.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Resetting OK here leaves a reattached view usable even if no save result arrived.
		EventBus.getDefault().unregister(this);
		if (btnOK != null) {
			btnOK.setClickable(true);
			btnOK.setText(R.string.ok);
		}
		super.onDetachedFromWindow();
	}

	public void onEventMainThread(NickNameEvent event) {
		
		// 0: random nick query result, 1: nick save result
		if (event.code == 0) {
			// A failed query leaves the field as it is but still re-enables the button.
			if (event.success) {
				edtNick.setText(event.nickName);
				// Moves the cursor to the end of the new name.
				edtNick.setSelection(edtNick.getText().toString().length());
			}
			btnRandom.setText(R.string.random);
			btnRandom.setClickable(true);
		} else if (event.code == 1) {
			if (event.success) {
				// On success OK keeps its waiting state; only a detach resets it.
				if (onSaveNickSuccess != null) {
					onSaveNickSuccess.onSuccess();
				}
			} else {
				btnOK.setClickable(true);
				btnOK.setText(R.string.ok);
				Toast.makeText(getContext(), R.string.submit_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 昵称生成保存成功的接口方法
	 */
	public interface OnSaveNickSuccess {
		public void onSuccess();
	}

	/**
	 * 移除昵称保存成功的接口方法回调
	 */
	public void removeSaveNickSuccess() {
		onSaveNickSuccess = null;
	}

	/**
	 * 设置昵称保存成功接口方法回调
	 */
	public void setOnSaveNickSuccess(OnSaveNickSuccess save) {
		onSaveNickSuccess = save;
	}

	/**
	 * Used by taps outside the panel and by the back key.
	 */
	public void setOnCloseClick(OnClickListener close) {
        backClick = close;
    }
}
