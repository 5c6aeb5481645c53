// A plain stand-in for ShareSDK's OnekeyShare share service, which no registry serves. It offers
// only the system share (platform 6): nothing is sent off the machine.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

/**
 * Share screen. show(Context) opens ShareActivity, which lists one target in a dialog: the custom
 * logo when one is set (its listener runs and reports for itself), otherwise the system share,
 * which opens the system chooser with the title, text and url and reports onShared(true, 6).
 * Dismissing the dialog reports onCancel(6). Either way the screen closes, so the caller is
 * paused and resumed as by a share page.
 */
public class OnekeyShare {

	/** Platform id of the system share. */
	public static final int PLATFORM_SYSTEM = 6;

	public interface ShareResultListener {
		void onShared(boolean success, int platform);

		void onCancel(int platform);
	}

	private int notificationIcon;

	private String notificationTitle;

	private String title;

	private String text;

	private String titleUrl;

	/** Kept only: no image is fetched. */
	private String imageUrl;

	private String url;

	private String logoLabel;

	private View.OnClickListener logoListener;

	private ShareResultListener shareResultListener;

	/** The share that show(Context) hands to the ShareActivity it starts. */
	private static OnekeyShare showing;

	/** There is no share-status notification here: the icon and title head the share dialog. */
	public void setNotification(int icon, String title) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The label stands for the logos in the dialog; the listener runs when it is picked. */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
			View.OnClickListener ocl) {
		this.logoLabel = label;
		this.logoListener = ocl;
	}

	public void setOnShareResultListener(ShareResultListener listener) {
		this.shareResultListener = listener;
	}

	public void show(Context context) {
		showing = this;
		Intent intent = new Intent(context, ShareActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The share screen: a translucent activity, declared in the manifest, that holds the dialog. */
	public static class ShareActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (showing == null) {
				finish();
				return;
			}
			showing.showDialog(this);
			showing = null;
		}
	}

	private void showDialog(final Activity screen) {
		String label = logoListener != null ? logoLabel : "系统分享";
		AlertDialog.Builder builder = new AlertDialog.Builder(screen);
		if (notificationIcon != 0) {
			builder.setIcon(notificationIcon);
		}
		builder.setTitle(notificationTitle);
		builder.setItems(new String[] { label }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (logoListener != null) {
					logoListener.onClick(((AlertDialog) dialog).getListView());
				} else {
					shareBySystem(screen);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (shareResultListener != null) {
					shareResultListener.onCancel(PLATFORM_SYSTEM);
				}
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				screen.finish();
			}
		});
		builder.show();
	}

	private void shareBySystem(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		String link = url != null ? url : titleUrl;
		String body = text != null ? text : "";
		if (link != null && !body.contains(link)) {
			body = body.isEmpty() ? link : body + " " + link;
		}
		intent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		if (shareResultListener != null) {
			shareResultListener.onShared(true, PLATFORM_SYSTEM);
		}
	}
}
