/*
 * Animates five coloured squares bouncing in a row. surfaceCreated starts a WinThread on this
 * view, onDraw paints the squares for the current frame, and update advances the frame by one.
 * surfaceDestroyed stops the thread and waits for it to end, so the thread does not outlive the
 * surface.
 */
package com.BrivoVo.IQube;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The celebration at the end of a group: blocks in the five colours bounce while a WinThread
 * draws them through the holder.
 */
public class WinView extends SurfaceView implements SurfaceHolder.Callback {
	WinThread winThread;
	Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	int frame;

	public WinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		winThread=new WinThread(this);
		winThread.setRunnable(true);
		winThread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		winThread.setRunnable(false);
		try {
			winThread.join();
		}catch (InterruptedException e) {
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		// Seven equal columns: the squares fill columns 1 to 5, leaving one empty column on each
		// side, and the -4 leaves a gap between them.
		float size=canvas.getWidth()/7f;
		for (int i=1;i<=5;i++) {
			paint.setColor(GameView.COLORS[i]);
			// |sin| runs from 0 to 1, so each square rises up to two sizes above the middle, and
			// the i*8 offset puts the squares out of step; at frame 0 and i=1, sin(8/12)≈0.62
			// lifts it about 1.24 sizes.
			float y=canvas.getHeight()/2f-size*(float)Math.abs(Math.sin((frame+i*8)/12.0))*2;
			canvas.drawRect(size*i,y,size*(i+1)-4,y+size-4,paint);
		}
	}

	public void update() {
		frame++;
	}
}
