package com.BrivoVo.IQube;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: waiting on background work, files, and touches on a GameView. */
class Support {
	static File files() {
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	static String read(File dir, String name) throws Exception {
		// Only the first line is returned, so an empty file throws.
		return Files.readAllLines(new File(dir, name).toPath()).get(0);
	}

	static void write(File dir, String name, String line) throws Exception {
		// This overwrites the file and adds no line break.
		Files.write(new File(dir, name).toPath(), line.getBytes());
	}

	/** Runs the main looper until done holds, as background work posts back to it. */
	static void waitFor(BooleanSupplier done) throws Exception {
		// The wait fails the test after 20 seconds rather than hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives background threads time to post before the next idle.
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first run's files, as LevelDownloader writes them. */
	static void firstRun() throws Exception {
		new LevelDownloader(RuntimeEnvironment.getApplication()).execute().get();
	}

	/** A finger from the middle of a cell, moved one cell width that way (or not at all: a tap). */
	static void touch(GameView gv, int cell, float dx, float dy) {
		// Cells are numbered from 1, row by row. In a 300×300 view 3 cells wide, size is 100, and
		// cell 5 gives x = (1 + 0.5) × 100 = 150 and y = 150.
		float size = Math.min(gv.getWidth(), gv.getHeight()) / (float) gv.level.gridWidth;
		float x = ((cell - 1) % gv.level.gridWidth + 0.5f) * size, y = ((cell - 1) / gv.level.gridWidth + 0.5f) * size;
		long t = SystemClock.uptimeMillis();
		gv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events carry the same time, so the move is judged only by the distance between
		// them.
		gv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx * size, y + dy * size, 0));
	}

	static void tap(GameView gv, int cell) {
		touch(gv, cell, 0, 0);
	}
}
