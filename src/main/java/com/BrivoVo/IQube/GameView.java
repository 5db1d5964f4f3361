package com.BrivoVo.IQube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * The board. Draws a Level through its holder, moves blocks by swipes under Level's rules and, in
 * build mode, applies the editor's tools with taps.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Direction codes. solvable() loops from LEFT to DOWN, so the four values must stay 0 to 3 and
	 * contiguous.
	 */
	static final int LEFT=0, RIGHT=1, UP=2, DOWN=3;
	//Grey, then the block colours 1 green, 2 blue, 3 pink, 4 orange, 5 yellow.
	static final int[] COLORS={0xFF9E9E9E,0xFF43A047,0xFF1E88E5,0xFFD81B60,0xFFFB8C00,0xFFFDD835};
	//Searches stop after this many distinct boards.
	static final int MAX_BOARDS=5000;

	/**
	 * The board being played or edited. resetLevel is a separate copy that death and resetLevel()
	 * restore from.
	 */
	Level level;
	Level resetLevel;
	Level builtLevel; //The board as built, kept while it is test played.
	int levelId, levelSubId, groupId;
	boolean buildMode, approveMode, levelComplete, endAnimFinished, showLevelComplete, changedOrientation;
	/**
	 * -1 means not yet checked. onDraw tints the editor background only for 1 or 0.
	 */
	int solveable=-1; //1 or 0 once checked
	int buildColor=1;
	int buildTool;
	int warpCell; //The cell picked by the first tap of the warp tool.
	int metalBlockCounter, metalBlockParent;
	String facebookId;
	SolveabilityThread solveabilityThread;
	Paint paint;
	float downX, downY;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		level=new Level(5);
		// Kept as a separate copy so a restart never sees moves made on level.
		resetLevel=copy(level);
		loadGraphics();
	}

	public void loadGraphics() {
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
		draw();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		draw();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		draw();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Paints the board through the holder; it has no canvas before its surface exists.
	 */
	void draw() {
		Canvas canvas=getHolder().lockCanvas();
		if (canvas!=null) {
			onDraw(canvas);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		//In the editor the background tells the solvability check's result.
		canvas.drawColor(buildMode&&solveable==1 ? 0xFFE8F5E9 : buildMode&&solveable==0 ? 0xFFFFEBEE : Color.WHITE);
		int w=level.gridWidth;
		// The grid is square, so cell size comes from the shorter side. A 1080x1920 canvas with
		// width 5 gives 216 per cell.
		float size=Math.min(canvas.getWidth(),canvas.getHeight())/(float)w;
		paint.setTextSize(size/3);
		// Cells are numbered from 1 and cell 0 is skipped. i-1 gives the zero-based column and
		// row: with width 5, cell 7 is column 1, row 1.
		for (int i=1;i<level.gridSize;i++) {
			Cell c=level.cell[i];
			if (c.isgap) continue;
			float x=((i-1)%w)*size, y=((i-1)/w)*size, m=size*0.15f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(c.isDeathCell ? 0xFF212121 : c.ishole ? 0xFF616161 : 0xFFE0E0E0);
			canvas.drawRect(x+1,y+1,x+size-1,y+size-1,paint);
			paint.setColor(COLORS[c.color]);
			if (c.ishole) canvas.drawCircle(x+size/2,y+size/2,size*0.4f,paint);
			if (c.isColoredCell) {
				// setColor already set an opaque colour, so this halves only the tint. The next
				// setColor sets alpha back.
				paint.setAlpha(0x80);
				canvas.drawRect(x+1,y+1,x+size-1,y+size-1,paint);
			}
			if (c.isDeathCell) {
				paint.setColor(Color.RED);
				paint.setStrokeWidth(size/12);
				canvas.drawLine(x+m,y+m,x+size-m,y+size-m,paint);
				canvas.drawLine(x+size-m,y+m,x+m,y+size-m,paint);
			}
			if (c.isWarp) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(size/12);
				paint.setColor(0xFF8E24AA);
				canvas.drawCircle(x+size/2,y+size/2,size*0.4f,paint);
			}
			if (c.isNumbersCell) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				canvas.drawText(""+c.numbers,x+size*0.8f,y+size*0.3f,paint);
			}
			if (c.noBlocks()>0) {
				// Only the top block is drawn. A stack shows its height as a number.
				Block b=c.block.lastElement();
				// Blocks in a hole are drawn smaller, with a 0.3 inset instead of 0.15.
				float s=c.ishole ? size*0.3f : m;
				paint.setColor(b.isMetalBlock ? 0xFF90A4AE : COLORS[b.color]);
				paint.setStyle(Paint.Style.FILL);
				if (b.solid||b.isMetalBlock) canvas.drawRect(x+s,y+s,x+size-s,y+size-s,paint);
				//Transparent blocks are outlined; metal blocks are grey with a border of their colour.
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(size/10);
				paint.setColor(COLORS[b.color]);
				if (!b.solid||b.isMetalBlock) canvas.drawRect(x+s,y+s,x+size-s,y+size-s,paint);
				if (c.noBlocks()>1) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.BLACK);
					canvas.drawText(""+c.noBlocks(),x+size/2,y+size*0.62f,paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The cell is chosen from where the finger went down, not where it came up.
		if (e.getAction()==MotionEvent.ACTION_DOWN) {
			downX=e.getX();
			downY=e.getY();
		}
		// Returning true for every action keeps the gesture coming to this view until ACTION_UP.
		if (e.getAction()!=MotionEvent.ACTION_UP) return true;
		float size=Math.min(getWidth(),getHeight())/(float)level.gridWidth;
		int col=(int)(downX/size), row=(int)(downY/size);
		// Touches past the grid on the longer side of the view are ignored.
		if (col>=level.gridWidth||row>=level.gridWidth) return true;
		// Ids are row-major from 1. With width 5, row 1 and column 1 give 7.
		int id=row*level.gridWidth+col+1;
		float dx=e.getX()-downX, dy=e.getY()-downY;
		// The larger axis wins, and a tie counts as vertical.
		int dir=Math.abs(dx)>Math.abs(dy) ? (dx<0 ? LEFT : RIGHT) : (dy<0 ? UP : DOWN);
		// A tap moves under a third of a cell on both axes. At size 216 that is under 72 pixels.
		boolean tap=Math.max(Math.abs(dx),Math.abs(dy))<size/3;
		if (!buildMode) {
			if (!tap) move(id,dir);
		}else {
			if (tap) build(id);
			else if (buildTool==0) buildMove(id,dir);
			// In build mode the check reruns after every tap or swipe.
			startUpdateSolveabilityThread();
		}
		draw();
		return true;
	}

	/**
	 * A play swipe on cell id. A block that lands on a death cell is lost and the level starts
	 * again; sinking every block that is not metal wins.
	 */
	void move(int id, int dir) {
		if (levelComplete) return;
		int to=play(level,id,dir);
		// 0 means the block did not move.
		if (to==0) return;
		// Death is checked before winning, so a block lost on the last move restarts the level.
		if (level.cell[to].isDeathCell) resetLevel();
		else if (level.getNoSunkBlocks()==level.getNoBlocksNoMetal()) win();
	}

	/**
	 * Moves the top block of cell id, or the metal group it belongs to, by the play rules. Returns
	 * the cell it ends on, or 0 when it does not move. Blocks in holes stay.
	 */
	static int play(Level l, int id, int dir) {
		// Blocks sitting in a hole can no longer be moved.
		if (l.cell[id].noBlocks()==0||l.cell[id].ishole) return 0;
		// From here id, b and h belong to the group parent's cell, not the cell that was swiped.
		id=parentCell(l,id);
		Block b=l.cell[id].block.lastElement();
		int h=l.cell[id].noBlocks();
		int to=dir==LEFT ? l.nextLeft(id,b.color,b.solid,h,0,b.isMetalBlock,true)
				: dir==RIGHT ? l.nextRight(id,b.color,b.solid,h,0,b.isMetalBlock,true)
				: dir==UP ? l.nextUp(id,b.color,b.solid,h,0,b.isMetalBlock,true)
				: l.nextDown(id,b.color,b.solid,h,0,b.isMetalBlock,true);
		// The next* searches return the start cell when there is no move.
		if (to==id) return 0;
		//Each numbers cell left or crossed counts down, and falls away at zero.
		for (String n : l.crossNumberedCell(id,to)) {
			// crossNumberedCell gives cell ids as strings.
			Cell c=l.cell[Integer.parseInt(n)];
			if (--c.numbers<=0) {
				c.isNumbersCell=false;
				c.isgap=true;
			}
		}
		// The block lands first and then takes one warp hop. The returned cell is the warp target,
		// so death and win checks see where it ended.
		l.changeBlock(id,to,0,0);
		if (l.cell[to].isWarp) {
			l.changeBlock(to,l.cell[to].warpTo,0,0);
			to=l.cell[to].warpTo;
		}
		return to;
	}

	/**
	 * A swipe on any block of a metal group moves the group from its parent's cell.
	 */
	static int parentCell(Level l, int id) {
		// Only the top block decides. If no block carries the group's id, id stays the swiped
		// cell.
		Block b=l.cell[id].block.lastElement();
		if (b.isMetalBlock) {
			for (Block m : l.getBlocks()) {
				if (m.id==b.metalBlock) id=m.cell;
			}
		}
		return id;
	}

	void win() {
		levelComplete=true;
		showLevelComplete=true;
		// Wins in approve mode are not recorded as progress.
		if (!approveMode) saveStatus();
		Context c=getContext();
		if (c instanceof PlayActivity) ((PlayActivity)c).showWin();
		if (c instanceof BuildActivity) ((BuildActivity)c).showWin();
	}

	/**
	 * Adds the level id once to the status file that LevelListActivity reads.
	 */
	void saveStatus() {
		// With no id set, one shared file is used. Otherwise there is one file per id.
		String name=facebookId==null||facebookId.equals("") ? "levelstatus.txt" : "levelstatus"+facebookId+".txt";
		File file=new File(getContext().getFilesDir(),name);
		try {
			// A missing file starts as "0", so the list always has a leading 0. Saving level 12
			// then writes "0,12".
			String status=file.exists() ? readLine(file) : "0";
			// The contains check keeps each level id in the file once.
			if (!Arrays.asList(status.split(",")).contains(""+levelId)) {
				// The whole file is rewritten with the one extended line.
				BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
				bw.write(status+","+levelId);
				bw.close();
			}
		}catch (IOException e) {
			System.out.println("Error saving level status: "+e.toString());
		}
	}

	static String readLine(File file) throws IOException {
		BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		// Only the first line is read.
		String line=br.readLine();
		br.close();
		return line;
	}

	/**
	 * A copy through the level data, which keeps each stack in its order.
	 */
	static Level copy(Level l) {
		// getLevelData has no leading date field, but the Level constructor skips one, so "0,"
		// fills it.
		return new Level(("0,"+l.getLevelData()).split(","));
	}

	public void setLevel(int levelId, int levelSubId, int groupId) {
		try {
			// If the read fails, the previous board stays and is set again under the new ids.
			level=new Level(readLine(new File(getContext().getFilesDir(),"level"+levelId+".txt")).split(","));
		}catch (Exception e) {
			System.out.println("Error reading level "+levelId+": "+e.toString());
		}
		setLevel(level,copy(level),levelId,levelSubId,groupId);
	}

	/**
	 * Takes a level line whose first field is its date, as the server sends it.
	 */
	public void setLevel(String levelData) {
		level=new Level(levelData.split(","));
		resetLevel=copy(level);
		draw();
	}

	public void setLevel(Level level, Level resetLevel, int levelId, int levelSubId, int groupId) {
		this.level=level;
		this.resetLevel=resetLevel;
		this.levelId=levelId;
		this.levelSubId=levelSubId;
		this.groupId=groupId;
		levelComplete=false;
		showLevelComplete=false;
		if (getContext() instanceof PlayActivity) ((PlayActivity)getContext()).setLevelLabel(levelSubId);
		if (getContext() instanceof BuildActivity) ((BuildActivity)getContext()).setLevelLabel(levelSubId);
		draw();
	}

	public void setFacebookId(String facebookId) {
		this.facebookId=facebookId;
	}

	public void resetLevel() {
		level=copy(resetLevel);
		levelComplete=false;
		showLevelComplete=false;
		draw();
	}

	/**
	 * Loads the group's next level in levels.txt order; after its last, opens WinActivity.
	 */
	public void nextLevelButton() {
		LinkedList<String> levels=new LinkedList<String>();
		try {
			String[] levelData=readLine(new File(getContext().getFilesDir(),"levels.txt")).split(",");
			// levels.txt has one leading field, then five-field records. Field i is the level id
			// and i+2 its group, so i runs 1, 6, 11 and so on.
			for (int i=1;i+2<levelData.length;i+=5) {
				if (Integer.parseInt(levelData[i+2])==groupId) levels.add(levelData[i]);
			}
		}catch (Exception e) {
			System.out.println("Error reading levels: "+e.toString());
		}
		Activity activity=(Activity)getContext();
		// levelSubId is one-based, so index levelSubId is the next level. From sub id 1, index 1
		// loads and becomes sub id 2.
		if (levelSubId<levels.size()) {
			setLevel(Integer.parseInt(levels.get(levelSubId)),levelSubId+1,groupId);
			if (activity instanceof PlayActivity) ((PlayActivity)activity).hideWin();
			if (activity instanceof BuildActivity) ((BuildActivity)activity).hideWin();
		}else {
			Intent intent=new Intent(activity,WinActivity.class);
			intent.putExtra("levelgroup",""+groupId);
			intent.putExtra("levelsubid",""+levelSubId);
			intent.putExtra("levelid",""+levelId);
			activity.startActivity(intent);
			// Finished so that Back does not return to the group's last board.
			activity.finish();
		}
	}

	/**
	 * Opens the editor on an empty 5x5 board.
	 */
	public void setBuildMode() {
		buildMode=true;
		level=new Level(5);
		level.buildModeOn();
		resetLevel=copy(level);
		draw();
	}

	public void setBuildMode(int tool) {
		buildTool=tool;
		// Picking any tool drops a half-made warp.
		warpCell=0;
	}

	public void changeSize(int change) {
		// A resize starts an empty board of the new width. Its contents are not kept.
		level=new Level(level.gridWidth+change);
		level.buildModeOn();
		resetLevel=copy(level);
		startUpdateSolveabilityThread();
		draw();
	}

	/**
	 * Applies the current tool to cell id: 1 gap, 2 hole, 3 solid block, 4 transparent block, 5
	 * delete the top block, 6 warp (first tap the cell, second its target), 7 coloured cell, 8
	 * death cell, 9 numbers cell, 10 metal blocks (the first is the group's parent).
	 */
	void build(int id) {
		Cell c=level.cell[id];
		switch (buildTool) {
			case 1:
				while (c.noBlocks()>0) removeTop(c);
				// plain() clears every cell kind, so a cell holds one kind at a time.
				plain(c).isgap=true;
				break;
			case 2:
				plain(c).ishole=true;
				// The colour is set after plain(), which leaves color alone.
				c.color=buildColor;
				break;
			case 3:
			case 4:
				// A new block's id is the current block count. removeTop renumbers with fixIds, so
				// ids stay 0 to n-1.
				c.addBlock(level.getNoBlocks(),buildColor,false,0,buildTool==3,0,false);
				break;
			case 5:
				if (c.noBlocks()>0) removeTop(c);
				break;
			case 6:
				// Cell ids start at 1, so 0 marks that no first cell has been picked.
				if (warpCell==0) warpCell=id;
				else {
					// Only the first cell becomes a warp. The target cell is left as it is.
					plain(level.cell[warpCell]).isWarp=true;
					level.cell[warpCell].warpTo=id;
					warpCell=0;
				}
				break;
			case 7:
				plain(c).isColoredCell=true;
				c.color=buildColor;
				break;
			case 8:
				plain(c).isDeathCell=true;
				break;
			case 9:
				// The first tap makes a numbers cell with count 1, and each further tap adds one.
				if (!c.isNumbersCell) plain(c).isNumbersCell=true;
				c.numbers++;
				break;
			case 10:
				int blockId=level.getNoBlocks();
				// The first metal block's id becomes the parent, and every later one points to it.
				if (metalBlockCounter==0) metalBlockParent=blockId;
				c.addBlock(blockId,buildColor,false,0,true,metalBlockParent,true);
				metalBlockCounter++;
				break;
		}
	}

	static Cell plain(Cell c) {
		c.isgap=c.ishole=c.isColoredCell=c.isWarp=c.isDeathCell=c.isNumbersCell=false;
		c.numbers=0;
		return c;
	}

	void removeTop(Cell c) {
		// The id is taken before removal, because the block is gone afterwards.
		int id=c.block.lastElement().id;
		c.removeBlock();
		level.fixIds(id);
	}

	/**
	 * An editor swipe moves a block one cell by the build moves.
	 */
	void buildMove(int id, int dir) {
		if (level.cell[id].noBlocks()==0) return;
		id=parentCell(level,id);
		Block b=level.cell[id].block.lastElement();
		int to=dir==LEFT ? level.nextLeftBuild(id,b.color,b.solid)
				: dir==RIGHT ? level.nextRightBuild(id,b.color,b.solid)
				: dir==UP ? level.nextUpBuild(id,b.color,b.solid)
				: level.nextDownBuild(id,b.color,b.solid);
		if (to!=id) level.changeBlock(id,to,0,0);
	}

	/**
	 * Switches between editing and test play. The built board comes back as it was before the
	 * test.
	 */
	public void testBuild() {
		if (buildMode) {
			// Two separate copies, so test play changes neither the built board nor the restart
			// board.
			builtLevel=copy(level);
			resetLevel=copy(level);
			buildMode=false;
			levelComplete=false;
		}else {
			// Returning to the editor drops every move made in test play.
			level=copy(builtLevel);
			buildMode=true;
		}
		draw();
	}

	/**
	 * Synchronized with updateSolveability's check. A new thread starts only when none is alive or
	 * the old one was told to stop; a running one picks up the change itself.
	 */
	public synchronized void startUpdateSolveabilityThread() {
		if (solveabilityThread==null||!solveabilityThread.getRunnable()||!solveabilityThread.isAlive()) {
			solveabilityThread=new SolveabilityThread(this);
			solveabilityThread.setRunnable(true);
			solveabilityThread.start();
		}
	}

	/**
	 * Searches the play moves from the current board for a won one, then stops the thread. If the
	 * board changed meanwhile, the thread goes round again.
	 */
	public void updateSolveability() {
		// The board is snapshotted before the search. The result is kept only if the board is
		// unchanged. Otherwise the runnable flag stays on and the thread searches again.
		String board=level.getLevelData();
		int result=solvable(board) ? 1 : 0;
		synchronized (this) {
			if (board.equals(level.getLevelData())) {
				solveable=result;
				solveabilityThread.setRunnable(false);
			}
		}
		draw();
	}

	/**
	 * Breadth-first search over distinct boards, up to MAX_BOARDS of them.
	 */
	static boolean solvable(String start) {
		HashSet<String> seen=new HashSet<String>();
		LinkedList<String> queue=new LinkedList<String>();
		seen.add(start);
		queue.add(start);
		// Reaching MAX_BOARDS ends the search with false, so 0 can also mean no win was found
		// within the limit.
		while (!queue.isEmpty()&&seen.size()<MAX_BOARDS) {
			String board=queue.poll();
			// Boards are keyed by their level data, with "0," for the skipped leading field.
			Level l=new Level(("0,"+board).split(","));
			for (int id=1;id<l.gridSize;id++) {
				if (l.cell[id].noBlocks()==0||l.cell[id].ishole) continue;
				for (int dir=LEFT;dir<=DOWN;dir++) {
					// A fresh Level for each move, since play changes the board it is given.
					Level next=new Level(("0,"+board).split(","));
					int to=play(next,id,dir);
					// Moves that lose a block on a death cell are not followed.
					if (to==0||next.cell[to].isDeathCell) continue;
					if (next.getNoSunkBlocks()==next.getNoBlocksNoMetal()) return true;
					String key=next.getLevelData();
					// seen.add is false for a board already queued, so each is searched once.
					if (seen.add(key)) queue.add(key);
				}
			}
		}
		return false;
	}
}
