/*
 * Render loop for WinView. On each pass it locks the surface's canvas, draws while synchronized on
 * the holder, and then advances the view with update(). The finally block posts any canvas it
 * locked, even when drawing throws, so the surface is not left locked.
 */
package com.BrivoVo.IQube;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class WinThread extends Thread {
	private boolean run = false;

	private SurfaceHolder sh;
	private WinView winView;
	private Canvas canvas;
	Context ctx;
	
	public WinThread( WinView wv )
	{
		winView = wv;
		sh = winView.getHolder();
	}
	
	public void setRunnable( boolean b )
	{
		run = b;
	}
	
	@Override
	 public void run() 
	 {
		while( run )
		{
			// Resetting canvas on each pass means finally only posts a canvas that was locked
			// during this pass.
			canvas = null;
			try
			{
				canvas = sh.lockCanvas(null);
				synchronized( sh )
				{
					winView.onDraw( canvas );
				}
				winView.update();
				
			}
			catch ( Exception e )
			{
				
			}
			finally
			{
	            if( canvas != null )
	            {
	            	sh.unlockCanvasAndPost(canvas);
	            }
			}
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
