/*
 * Prints what the first screen shows once the local level server's data has downloaded: the title,
 * then the text of each visible TextView in the content view, depth-first.
 */
package com.BrivoVo.IQube;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import levelserver.LevelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the launcher under Robolectric, with the level server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		LevelServer server = LevelServer.start();
		try {
			LevelGroupActivity activity = Robolectric.buildActivity(LevelGroupActivity.class).setup().get();
			activity.levelDownloader.get();
			Support.waitFor(() -> true);
			System.out.println("=== " + activity.getTitle() + " ===");
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		} finally {
			server.stop();
		}
	}

	static void print(View v) {
		// Only TextViews check their own visibility, so a visible TextView inside a hidden group
		// is still printed.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
