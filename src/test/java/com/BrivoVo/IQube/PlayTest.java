/*
 * Robolectric tests that open PlayActivity on levels from the first-run files or on level files
 * written here, swipe with Support.touch, and check the board, the win panel, the status file, the
 * next-level chain to WinActivity, rotation, the special cells and the drawn pixels.
 */
package com.BrivoVo.IQube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics makes onDraw write real pixels into the bitmaps these tests read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	ActivityController<PlayActivity> controller;
	PlayActivity play;
	GameView gv;

	@Before
	public void firstRun() throws Exception {
		Support.firstRun();
	}

	void open(String levelId, String levelSubId) throws Exception {
		open("6", levelId, levelSubId);
	}

	void open(String group, String levelId, String levelSubId) throws Exception {
		Intent intent = new Intent().putExtra("levelbuild", "no").putExtra("levelgroup", group)
				.putExtra("levelsubid", levelSubId).putExtra("levelid", levelId);
		controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		play = controller.get();
		gv = play.gv;
		Support.waitFor(() -> true);
	}

	int winPanel() {
		return play.findViewById(R.id.winbutton).getVisibility();
	}

	@Test
	public void levelOneIsWonBySwipesAndThenShowsDone() throws Exception {
		open("133", "1");
		assertEquals("Level 1", ((TextView) play.findViewById(R.id.levelLabel)).getText().toString());
		assertEquals(play.getString(R.string.help1), ((TextView) play.findViewById(R.id.helpbox)).getText().toString());
		assertEquals(View.INVISIBLE, winPanel());
		// Level 133 needs two right swipes, from cell 1 and then from cell 2; after the first it
		// is not yet won.
		Support.touch(gv, 1, 1, 0);
		assertFalse(gv.levelComplete);
		Support.touch(gv, 2, 1, 0);
		Support.waitFor(() -> true);
		assertTrue(gv.levelComplete);
		assertEquals(View.VISIBLE, winPanel());
		// saveStatus starts a new file at 0 and appends the won level's id.
		assertEquals("0,133", Support.read(Support.files(), "levelstatus.txt"));
		play.findViewById(R.id.shareButton).performClick();
		// The share button starts a chooser, and the send intent sits inside it under
		// EXTRA_INTENT.
		Intent share = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just finished level 1 on IQube!"));

		LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class, new Intent().putExtra("levelgroup", "6")).setup().get();
		// The list then shows level 133 as done.
		assertEquals(R.drawable.logoblockb, shadowOf(((android.widget.ImageView) list.frameArray[0].getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aBlockOnADeathCellRestartsTheLevelAndResetRestoresIt() throws Exception {
		// a clear green block, then a death cell; a green hole below
		Support.write(Support.files(), "level900.txt", "0,3,1,1,0,0,0,0,0,d,0,0,0,0,h,1,0,0,0");
		open("900", "1");
		Support.touch(gv, 1, 1, 0);
		assertEquals(1, gv.level.cell[2].noBlocks());
		// The block reaches the death cell on 3, so move resets the level: the block is back on
		// cell 1 and cell 3 is empty.
		Support.touch(gv, 2, 1, 0);
		assertEquals(1, gv.level.cell[1].noBlocks());
		assertEquals(0, gv.level.cell[3].noBlocks());

		// On this 3-wide board, cell 4 is the one below cell 1; reset copies the saved start board
		// back, so the block that moved down returns to cell 1.
		Support.touch(gv, 1, 0, 1);
		play.resetLevel(null);
		assertEquals(1, gv.level.cell[1].noBlocks());
		assertEquals(0, gv.level.cell[4].noBlocks());
	}

	@Test
	public void nextLoadsLevelTwoAndTheLastLevelOpensTheWinScreen() throws Exception {
		open("133", "1");
		Support.touch(gv, 1, 1, 0);
		Support.touch(gv, 2, 1, 0);
		play.findViewById(R.id.nextLevelButton).performClick();
		Support.waitFor(() -> true);
		// Next takes entry levelSubId of the group's levels.txt list, here index 1, the second
		// level, 134, and hides the win panel.
		assertEquals(134, gv.levelId);
		assertEquals("Level 2", ((TextView) play.findViewById(R.id.levelLabel)).getText().toString());
		assertEquals(View.INVISIBLE, winPanel());
		assertFalse(gv.levelComplete);

		// Level 208 is at position 30, the group's last, so the list has no entry at index 30;
		// next opens WinActivity with that position and finishes the activity.
		open("208", "30");
		play.nextLevelButton(null);
		Intent win = shadowOf(play).getNextStartedActivity();
		assertEquals(WinActivity.class.getName(), win.getComponent().getClassName());
		assertEquals("30", win.getStringExtra("levelsubid"));
		assertTrue(play.isFinishing());

		WinView wv = Robolectric.buildActivity(WinActivity.class, win).setup().get().wv;
		Bitmap first = Bitmap.createBitmap(280, 400, Bitmap.Config.ARGB_8888);
		Bitmap later = Bitmap.createBitmap(280, 400, Bitmap.Config.ARGB_8888);
		wv.onDraw(new Canvas(first));
		// Ten frames on, the sine has moved on, so the squares sit at other heights and the two
		// bitmaps differ.
		for (int i = 0; i < 10; i++) wv.update();
		wv.onDraw(new Canvas(later));
		assertFalse(first.sameAs(later));
		// Calling the surface callbacks directly starts the thread and then stops and joins it, so
		// it is dead once surfaceDestroyed returns.
		wv.surfaceCreated(wv.getHolder());
		assertTrue(wv.winThread.isAlive());
		wv.surfaceDestroyed(wv.getHolder());
		assertFalse(wv.winThread.isAlive());
	}

	@Test
	public void aHalfPlayedLevelSurvivesARotation() throws Exception {
		open("135", "3");
		String board = gv.level.getLevelData();
		Support.touch(gv, 1, 1, 0);
		String played = gv.level.getLevelData();
		assertNotEquals(board, played);
		// Turning to landscape recreates the activity with a new GameView, and both the
		// half-played board and its reset board must carry over.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, play.getResources().getConfiguration().orientation);
		assertNotSame(gv, play.gv);
		assertEquals(played, play.gv.level.getLevelData());
		play.resetLevel(null);
		assertEquals(board, play.gv.level.getLevelData());
	}

	@Test
	public void metalGroupsWarpsAndNumbersCellsFollowTheirRules() throws Exception {
		// a metal pair on cells 1 and 2; a clear blue block, a numbers cell of 1 and a warp to the
		// blue hole on 16
		Support.write(Support.files(), "level901.txt", "0,4,1,1,1,1,0,0,1,1,1,1,0,1,0,0,1,2,0,0,0,2,n,1,0,w,16,0,0,0,0,0,0,0,0,0,h,2,0");
		open("901", "1");
		// parentCell turns a swipe on cell 2 into a move of the whole pair, which shifts one cell
		// right and keeps ids 0 and 1 in order.
		Support.touch(gv, 2, 1, 0);
		assertEquals(0, gv.level.cell[1].noBlocks());
		assertTrue(gv.level.cell[2].block.peek().isMetalBlock);
		assertTrue(gv.level.cell[3].block.peek().isMetalBlock);
		assertEquals(0, gv.level.cell[2].block.peek().id);
		assertEquals(1, gv.level.cell[3].block.peek().id);

		// After the first swipe the block sits on cell 6, which is still a numbers cell; it counts
		// down only when left or crossed.
		Support.touch(gv, 5, 1, 0);
		assertTrue(gv.level.cell[6].isNumbersCell);
		// Leaving cell 6 takes its count from 1 to 0, so it becomes a gap; the block is warped to
		// cell 16, the blue hole, and sinking the only non-metal block wins.
		Support.touch(gv, 6, 1, 0);
		assertTrue(gv.level.cell[6].isgap);
		assertEquals(1, gv.level.cell[16].noBlocks());
		assertTrue(gv.levelComplete);
	}

	@Test
	public void theBoardIsDrawnInItsColours() throws Exception {
		open("133", "1");
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		gv.onDraw(new Canvas(bitmap));
		// Each pixel lies inside a cell: in the hole's circle, on the transparent block's outline,
		// and on an empty cell's light grey fill.
		assertEquals(GameView.COLORS[1], bitmap.getPixel(250, 50)); // the green hole
		assertEquals(GameView.COLORS[1], bitmap.getPixel(15, 50)); // the clear green block's edge
		assertEquals(0xFFE0E0E0, bitmap.getPixel(150, 150)); // an empty cell
	}

	@Test
	public void aBlockOnCell21OfGroupOnesLevel7OpensTheReviewFromTheLabel() throws Exception {
		// a green block on cell 16, a green hole on cell 23
		StringBuilder line = new StringBuilder("0,5");
		// Builds a 5-wide level in which each empty cell is a single 0.
		for (int cell = 1; cell <= 25; cell++) line.append(cell == 16 ? ",1,1,0,0,0,0" : cell == 23 ? ",h,1,0" : ",0");
		Support.write(Support.files(), "level501.txt", line.toString());
		open("1", "501", "7");
		// Before the block reaches cell 21 the label starts nothing.
		play.findViewById(R.id.levelLabel).performClick();
		assertNull(shadowOf(play).getNextStartedActivity());
		assertFalse(play.isFinishing());

		// A downward swipe from cell 16, the first cell of row 4, stops the block one row down, on
		// cell 21.
		Support.touch(gv, 16, 0, 1);
		assertEquals(1, gv.level.cell[21].noBlocks());
		play.findViewById(R.id.levelLabel).performClick();
		assertEquals(ApproveActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(play.isFinishing());
	}
}
