/*
 * Drives the game's screens under Robolectric against a local HTTP level server, started fresh for
 * each test from a copy of its data folder. Helpers build a screen, start its network work, then
 * pump the main looper until a result shows. Tests change files in both the server's folder and
 * the app's files folder, and some stop the server mid-test, then restart it.
 */
package com.BrivoVo.IQube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import levelserver.LevelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * One level's data as it follows the leading date field of a waiting file; tests prefix a
	 * timestamp to it.
	 */
	static final String WAITING = "3,1,1,0,0,0,0,0,h,1,0,0,0,0,0,0,0";
	LevelServer server;

	@Before
	public void startServer() throws Exception {
		server = LevelServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	LevelGroupActivity sync() throws Exception {
		LevelGroupActivity groups = Robolectric.buildActivity(LevelGroupActivity.class).setup().get();
		// Blocks until the download task ends; waitFor with a true condition skips its loop but
		// still idles the main looper once, running whatever the task posted.
		groups.levelDownloader.get();
		Support.waitFor(() -> true);
		return groups;
	}

	@Test
	public void syncBringsTheServersGroupsAndLevels() throws Exception {
		LinearLayout list = sync().findViewById(R.id.grouplistview);
		assertEquals(3, list.getChildCount());
		assertEquals("Medium", GroupScreenTest.groupName(list, 1));
		assertEquals(Support.read(server.dir, "level181.txt"), Support.read(Support.files(), "level181.txt"));
		// Group 7 is expected to list three levels here; the approval test expects four after a
		// level joins it.
		LevelListActivity levels = Robolectric.buildActivity(LevelListActivity.class, new Intent().putExtra("levelgroup", "7")).setup().get();
		assertEquals(3, levels.adapter.getCount());
	}

	String redeem(String code) throws Exception {
		PromoCodeActivity promo = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
		((TextView) promo.findViewById(R.id.promoCode)).setText(code);
		promo.findViewById(R.id.gobutton).performClick();
		// The screen finishes once the request is answered or fails, so the latest toast carries
		// the reply's message.
		Support.waitFor(promo::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void promoCodesUnlockAGroupPremiumOrAllLevels() throws Exception {
		sync();
		assertEquals("Unlocked 'Hard'", redeem("GROUP8"));
		assertTrue(new File(Support.files(), "unlock8.txt").exists());
		assertEquals("Premium unlocked. Thank you!", redeem("PREMIUM"));
		assertTrue(new File(Support.files(), "premium.txt").exists());
		assertEquals("All levels unlocked.", redeem("ALLLEVELS"));
		assertTrue(new File(Support.files(), "master.txt").exists());
		assertEquals("That promo code is not valid.", redeem("NOSUCHCODE"));
		// With the server down the request fails; it is then restarted so the @After step has a
		// running server to stop.
		server.stop();
		assertEquals("Could not reach the server. Check your internet connection.", redeem("PREMIUM"));
		server = LevelServer.start();
	}

	ApproveActivity review() throws Exception {
		ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class).setup().get();
		// Returns once the screen has either closed or loaded a level into its view in approve
		// mode.
		Support.waitFor(() -> approve.isFinishing() || approve.gv.approveMode);
		return approve;
	}

	@Test
	public void reviewWithNothingWaitingOrNoServerCloses() throws Exception {
		assertTrue(review().isFinishing());
		server.stop();
		assertTrue(review().isFinishing());
		server = LevelServer.start();
	}

	void broken(String name) {
		// A folder under the file's name exists but can't be read as a line, so the server answers
		// with status 500.
		new File(server.dir, name).delete();
		new File(server.dir, name).mkdir();
	}

	@Test
	public void serverErrorsLeaveTheLocalListsAndLevelsAsTheyWere() throws Exception {
		broken("level181.txt");
		sync();
		assertFalse(new File(Support.files(), "level181.txt").exists());
		String groups = Support.read(Support.files(), "levelgroups.txt"), levels = Support.read(Support.files(), "levels.txt");
		broken("levelgroups.txt");
		broken("levels.txt");
		LinearLayout list = sync().findViewById(R.id.grouplistview);
		// Failed list downloads keep the files and groups from the first sync.
		assertEquals(groups, Support.read(Support.files(), "levelgroups.txt"));
		assertEquals(levels, Support.read(Support.files(), "levels.txt"));
		assertEquals(3, list.getChildCount());
	}

	@Test
	public void aWaitingLevelIsShownAndCanBeDeleted() throws Exception {
		Support.write(server.dir, "waiting300.txt", "20260102000000," + WAITING);
		ApproveActivity approve = review();
		assertFalse(approve.isFinishing());
		assertEquals(300, approve.levelId);
		assertEquals(WAITING, approve.gv.level.getLevelData());
		approve.delete(null);
		assertTrue(approve.isFinishing());
		// Deletion reaches the server in the background, so the test waits for the file to vanish.
		Support.waitFor(() -> !new File(server.dir, "waiting300.txt").exists());
	}

	@Test
	public void anApprovedLevelJoinsTheChosenGroupAndReachesTheGame() throws Exception {
		Support.write(server.dir, "waiting300.txt", "20260102000000," + WAITING);
		ApproveActivity approve = review();
		approve.approve(null);
		Intent intent = shadowOf(approve).getNextStartedActivityForResult().intent;
		assertEquals("yes", intent.getStringExtra("approveMode"));

		LevelGroupActivity groups = sync();
		// A sync first gives the group screen local lists; opened with the approve intent, tapping
		// the second group is expected to finish it with RESULT_OK.
		groups = Robolectric.buildActivity(LevelGroupActivity.class, intent).setup().get();
		((LinearLayout) groups.findViewById(R.id.grouplistview)).getChildAt(1).performClick();
		assertTrue(groups.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
		Support.waitFor(() -> !new File(server.dir, "waiting300.txt").exists());
		// The server appends id 300, one more than group 7's highest sub-id (here 4), group 7, an
		// empty field and the date.
		assertTrue(Support.read(server.dir, "levels.txt").contains(",300,4,7,,"));
		shadowOf(approve).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(approve.isFinishing());

		sync();
		// The server replaced the waiting timestamp with the approval date, so only the tail is
		// compared.
		assertTrue(Support.read(Support.files(), "level300.txt").endsWith("," + WAITING));
		LevelListActivity levels = Robolectric.buildActivity(LevelListActivity.class, new Intent().putExtra("levelgroup", "7")).setup().get();
		assertEquals(4, levels.adapter.getCount());
	}
}
