/*
 * Robolectric tests that drive the level editor through its buttons and through taps and swipes on
 * the board using Support. They then check GameView's fields: the level data each tool produces,
 * the submit flow after a won test play, and the result the background solvability check stores in
 * solveable.
 */
package com.BrivoVo.IQube;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import levelserver.LevelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	Activity editor;
	GameView gv;

	void open(Class<? extends Activity> c) {
		// The levelbuild extra of yes goes to whichever activity is opened, so both BuildActivity
		// and PlayActivity can serve as the editor.
		editor = Robolectric.buildActivity(c, new Intent().putExtra("levelbuild", "yes")).setup().get();
		gv = editor.findViewById(R.id.GameView1);
	}

	void click(int id) {
		editor.findViewById(id).performClick();
	}

	View color(String tag) {
		return editor.findViewById(R.id.colors).findViewWithTag(tag);
	}

	/** A tool button: a second click is needed while another tool is on. */
	void tool(int id) {
		if (gv.buildTool > 0) click(id);
		click(id);
	}

	void waitForCheck() throws Exception {
		// The test treats the end of the check's thread as the point where solveable holds the
		// result for the current board.
		Support.waitFor(() -> !gv.solveabilityThread.isAlive());
	}

	@Test
	public void aBoardBuiltWithEveryToolSurvivesItsLevelData() throws Exception {
		open(BuildActivity.class);
		click(R.id.increaseButton);
		// changeSize builds a new empty Level each time, so resizing must come before every other
		// tool, or it would wipe what they placed.
		assertEquals(6, gv.level.gridWidth);
		click(R.id.decreaseButton);
		assertEquals(5, gv.level.gridWidth);

		tool(R.id.buttonHole);
		color("colorBlue").performClick();
		tool(R.id.buttonHole);
		Support.tap(gv, 3);
		color("colorGreen").performClick();
		tool(R.id.buttonBlockSolid);
		Support.tap(gv, 1);
		tool(R.id.buttonBlockTrans);
		Support.tap(gv, 7);
		Support.tap(gv, 7);
		tool(R.id.buttonBlockDelete);
		Support.tap(gv, 1);
		tool(R.id.buttonWarp);
		Support.tap(gv, 10);
		Support.tap(gv, 20);
		color("colorPink").performClick();
		tool(R.id.buttonBlockColoredCell);
		Support.tap(gv, 12);
		tool(R.id.buttonDeathCell);
		Support.tap(gv, 14);
		tool(R.id.buttonNumbers);
		for (int i = 0; i < 3; i++) Support.tap(gv, 16);
		color("colorOrange").performClick();
		tool(R.id.buttonMetalBlock);
		Support.tap(gv, 22);
		Support.tap(gv, 23);
		// The parent is the block count at the first metal tap: only the two transparent blocks on
		// cell 7 remain after the solid one on cell 1 was deleted, so it is 2, and two taps make
		// the counter 2.
		assertEquals(2, gv.metalBlockParent);
		assertEquals(2, gv.metalBlockCounter);
		tool(R.id.buttonCellDelete);
		Support.tap(gv, 25);

		String data = gv.level.getLevelData();
		// Three taps of the numbers tool give n,3, and the warp picked on cell 10 and then on cell
		// 20 records 20 as its target.
		assertEquals("5,0,0,h,2,0,0,0,0,2,1,0,0,0,0,1,0,0,0,1,0,0,w,20,0,0,c,3,0,0,d,0,0,n,3,0,0,0,0,0,0,"
				+ "1,4,1,1,2,2,1,4,1,1,2,3,0,g,0", data);
		// Parsing the data again, behind a first field as GameView.copy adds, must give the same
		// string, so nothing any tool set is lost.
		assertEquals(data, new Level(("0," + data).split(",")).getLevelData());

		// with the tools off, a swipe moves a block one cell
		click(R.id.buttonCellDelete);
		// On this 5-wide board, a downward swipe from cell 7 moves its top block one row, to cell
		// 12.
		Support.touch(gv, 7, 0, 1);
		assertEquals(1, gv.level.cell[12].noBlocks());
	}

	@Test
	public void aBuiltLevelWonInTestPlayIsSubmittedAsBuilt() throws Exception {
		// The level server receives the submission; it is stopped in finally, so a failed
		// assertion does not leave it running.
		LevelServer server = LevelServer.start();
		try {
			for (Class<? extends Activity> c : java.util.List.of(BuildActivity.class, PlayActivity.class)) {
				open(c);
				tool(R.id.buttonHole);
				Support.tap(gv, 3);
				tool(R.id.buttonBlockTrans);
				Support.tap(gv, 1);
				String built = gv.level.getLevelData();
				click(R.id.submitButton);
				// Submitting before the built board has been won only shows the play-first toast.
				assertEquals(editor.getString(R.string.playfirst), ShadowToast.getTextOfLatestToast());

				click(R.id.playButton);
				assertEquals(View.INVISIBLE, editor.findViewById(R.id.toolbox).getVisibility());
				// Two swipes to the right bring the block from cell 1 into the hole on cell 3,
				// which sinks the only block and wins.
				Support.touch(gv, 1, 1, 0);
				Support.touch(gv, 2, 1, 0);
				Support.waitFor(() -> true);
				assertTrue(gv.levelComplete);
				assertEquals(editor.getString(R.string.buildhelp), ShadowToast.getTextOfLatestToast());

				click(R.id.submitButton);
				assertEquals(editor.getString(R.string.thanksforsubmitting), ShadowToast.getTextOfLatestToast());
				assertTrue(editor.isFinishing());
				// The board left in place and submitted is the board as built, not the won board
				// with its block sunk.
				assertEquals(built, gv.level.getLevelData());
				File waiting = new File(server.dir, "waiting209.txt");
				Support.waitFor(waiting::exists);
				String line = Support.read(server.dir, waiting.getName());
				// The server's line has one field before the level data, so everything after the
				// first comma must match.
				assertEquals(built, line.substring(line.indexOf(',') + 1));
				waiting.delete();
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void theCheckTellsWhetherABoardCanBeWon() throws Exception {
		open(BuildActivity.class);
		tool(R.id.buttonHole);
		Support.tap(gv, 25);
		tool(R.id.buttonBlockSolid);
		Support.tap(gv, 1);
		waitForCheck();
		// A green solid block and a green hole can be won. An added blue block has no blue hole to
		// sink in, so not every non-metal block can sink and the result becomes 0.
		assertEquals(1, gv.solveable);

		color("colorBlue").performClick();
		tool(R.id.buttonBlockSolid);
		Support.tap(gv, 13);
		waitForCheck();
		assertEquals(0, gv.solveable);
	}
}
