// Stand-in for the Facebook SDK's ShareDialog, which needs the Facebook app and servers: it hands
// the description and link to Android's own share chooser (ACTION_SEND).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public static void show(Activity activity, ShareLinkContent content) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
		send.putExtra(Intent.EXTRA_TEXT, content.getContentDescription() + " " + content.getContentUrl());
		activity.startActivity(Intent.createChooser(send, content.getContentTitle()));
	}
}
