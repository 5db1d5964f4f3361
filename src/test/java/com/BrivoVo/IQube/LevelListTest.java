/*
 * Robolectric tests of the two level lists, LevelListActivity with its frameArray and the
 * twenty-slot LevelListActivityB grid. Each test writes a status file of finished level ids, opens
 * a list for group 6, and checks which image each level shows (done, current or locked) and what a
 * tap starts.
 */
package com.BrivoVo.IQube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelListTest {
	LevelListActivity list;

	@Before
	public void firstRun() throws Exception {
		// Each test starts from Support.firstRun's files, so the status files written here are the
		// only progress.
		Support.firstRun();
	}

	LevelListActivity open() {
		Intent intent = new Intent().putExtra("levelgroup", "6").putExtra("name", "Easy");
		return Robolectric.buildActivity(LevelListActivity.class, intent).setup().get();
	}

	static int image(FrameLayout frame) {
		// Reads back the drawable resource shown by the frame's first child, its image.
		return shadowOf(((ImageView) frame.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstRunShowsTheFirstLevelCurrentAndTheRestLocked() {
		list = open();
		assertEquals(30, list.gv.getAdapter().getCount());
		// With no status file only the first level is current (logoblocka) and each later one is
		// locked.
		assertEquals(R.drawable.logoblocka, image(list.frameArray[0]));
		for (int i = 1; i < 30; i++) assertEquals(R.drawable.logoblocklocked, image(list.frameArray[i]));
	}

	@Test
	public void completedLevelsShowDoneAndTheNextCurrent() throws Exception {
		// The ids after the leading 0 mark levels done, in the form GameView.saveStatus writes,
		// where a new file starts at 0.
		Support.write(Support.files(), "levelstatus.txt", "0,133,134,135");
		list = open();
		assertEquals(R.drawable.logoblockb, image(list.frameArray[0]));
		assertEquals(R.drawable.logoblockb, image(list.frameArray[2]));
		// Levels 133 to 135 fill the first three frames as done, so the fourth is current and the
		// fifth stays locked.
		assertEquals(R.drawable.logoblocka, image(list.frameArray[3]));
		assertEquals(R.drawable.logoblocklocked, image(list.frameArray[4]));
	}

	@Test
	public void aPlayerWithAnIdReadsTheirOwnStatusFile() throws Exception {
		Support.write(Support.files(), "levelstatus.txt", "0,133");
		Support.write(Support.files(), "levelstatus42.txt", "0,133,134");
		// With this player id the list reads levelstatus42.txt, named as saveStatus names it, not
		// the shared file, so 134 done there makes the third frame current.
		Intent intent = new Intent().putExtra("levelgroup", "6").putExtra("facebookId", "42");
		list = Robolectric.buildActivity(LevelListActivity.class, intent).setup().get();
		assertEquals(R.drawable.logoblocka, image(list.frameArray[2]));
	}

	LevelListActivityB grid() {
		Intent intent = new Intent().putExtra("levelgroup", "6").putExtra("name", "Easy");
		return Robolectric.buildActivity(LevelListActivityB.class, intent).setup().get();
	}

	static FrameLayout slot(Activity grid, int row, int col) {
		// Slots are the children of row layouts found by id, counted from 0.
		return (FrameLayout) ((LinearLayout) grid.findViewById(row)).getChildAt(col);
	}

	@Test
	public void theGridShowsANewPlayerTheFirstLevelAndAllDoneLevelsInItsTwentySlots() throws Exception {
		LevelListActivityB grid = grid();
		assertEquals(R.drawable.logoblocka, image(slot(grid, R.id.levelrow1, 0)));
		assertEquals(R.drawable.logoblocklocked, image(slot(grid, R.id.levelrow1, 1)));
		slot(grid, R.id.levelrow1, 0).performClick();
		assertEquals("133", shadowOf(grid).getNextStartedActivity().getStringExtra("levelid"));

		// Marks every level of the grid done, so the fourth slot of row 5, the twentieth, shows
		// done as well.
		Support.write(Support.files(), "levelstatus.txt", "0," + String.join(",", grid.levels));
		grid = grid();
		assertEquals(R.drawable.logoblockb, image(slot(grid, R.id.levelrow1, 0)));
		assertEquals(R.drawable.logoblockb, image(slot(grid, R.id.levelrow5, 3)));
	}

	@Test
	public void tappingAnOpenLevelPlaysItAndALockedOneDoesNothing() throws Exception {
		Support.write(Support.files(), "levelstatus.txt", "0,133");
		list = open();
		list.frameArray[2].performClick();
		// Only 133 is done, so frame 2 is locked and its tap starts nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
		list.frameArray[1].performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("no", play.getStringExtra("levelbuild"));
		assertEquals("6", play.getStringExtra("levelgroup"));
		// The extras are strings; levelsubid is the one-based position, 2 for the second frame.
		assertEquals("2", play.getStringExtra("levelsubid"));
		assertEquals("134", play.getStringExtra("levelid"));
	}
}
