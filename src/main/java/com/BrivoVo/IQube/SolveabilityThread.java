/*
 * Background worker that calls GameView.updateSolveability over and over, with no pause, for as
 * long as its run flag is true. Another thread starts and stops it through setRunnable, and the
 * volatile flag makes sure the loop sees a change to false.
 */
package com.BrivoVo.IQube;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class SolveabilityThread extends Thread {
	private volatile boolean run = false;

	private SurfaceHolder sh;
	private GameView gameView;
	private Canvas canvas;
	Context ctx;
	
	public SolveabilityThread( GameView gv )
	{
		gameView = gv;
		sh = gameView.getHolder();
	}
	
	public void setRunnable( boolean b )
	{
		run = b;
	}
	
	public boolean getRunnable()
	{
		return run;
	}
	
	@Override
	 public void run() 
	 {
		while( run )
		{
			gameView.updateSolveability();
		}
	 }

	public Canvas getCanvas() {
		if( canvas != null )
		{
			return canvas;
		}
		else 
		{
			return null;
		}
	}
}
