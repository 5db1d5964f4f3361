/*
 * Holds a square puzzle grid of cells, each carrying a stack of blocks, and works out where a
 * block ends up when pushed in one of four directions. Cells are numbered 1 through width squared
 * row by row, so left and right step by one and up and down by the width. A level comes from a
 * comma-token array, a blank grid, a fixed sample, or a copy of another level, and getLevelData
 * writes the token form back out. The nextX methods only compute a destination; changeBlock then
 * moves the top block there, carrying the other members of a metal group along when their parent
 * moves. Block ids double as indices into the getBlocks array, and fixIds keeps them dense.
 */
package com.BrivoVo.IQube;

import java.util.LinkedList;
import java.util.Stack;

public class Level
{
	/**
	 * Indexed by cell number from 1; slot 0 stays null, so every loop over cells starts at 1.
	 */
	Cell cell[];
	int gridWidth;
	int blockHeight;
	/**
	 * Array length, one more than the cell count, so valid cell numbers run 1 through gridSize-1;
	 * a width of 5 gives 26.
	 */
	int gridSize;
	boolean buildMode;
	
	
	/**
	 * Reads levelData[1] as the width and does not read index 0; from index 2 each cell is an
	 * optional tag (g or d alone, or w, h, c or n followed by one integer), then a block count,
	 * then five integers per block: colour, solid flag, metal flag, metal group and id. Cells are
	 * filled in order until the tokens run out, so a short array leaves later cells null.
	 */
	public Level(String[] levelData)
	{
		buildMode = false;
		int token = 0;
		
		//header data
		gridWidth = Integer.parseInt(levelData[1]);
		gridSize = (gridWidth * gridWidth)+1;		
		blockHeight = 0;

		//create cell array
		cell = new Cell[gridSize];
		
		//cell counter
		int cellno = 1; 
		
		//parse rest of data
		token = 2;
		while(token < levelData.length)
		{
			// The tag branches leave token on the block count, so a cell without a tag reads its
			// count from the very token that was just tested.
			cell[cellno] = new Cell(cellno);
		
			//check if gap
			if(levelData[token].equals("g"))
			{
				cell[cellno].isgap = true;
				token++;
			}
			
			//check for warp cell
			else if(levelData[token].equals("w"))
			{
				cell[cellno].isWarp = true;
				cell[cellno].warpTo = Integer.parseInt(levelData[++token]);
				token++;
			}
			
			//hole
			else if(levelData[token].equals("h"))
			{
				cell[cellno].ishole = true;
				cell[cellno].color = Integer.parseInt(levelData[++token]);
				token++;
			}
			
			//coloured cell
			else if(levelData[token].equals("c"))
			{
				cell[cellno].isColoredCell = true;
				cell[cellno].color = Integer.parseInt(levelData[++token]);
				token++;
			}
			
			//death cell
			else if(levelData[token].equals("d"))
			{
				cell[cellno].isDeathCell = true;
				token++;
			}
			
			//number cell
			else if(levelData[token].equals("n"))
			{
				cell[cellno].isNumbersCell = true;
				cell[cellno].numbers = Integer.parseInt(levelData[++token]);
				token++;
			}
			
			//number of blocks
			int noblocks = Integer.parseInt(levelData[token]);
			
			//parse block data
			for(int block = 0; block < noblocks; block++)
			{	
				// Each field is preceded by an increment, so token ends on the block's id and the
				// increment after the loop lands on the next cell's first token.
				token++;
				int color = 0;
				color = Integer.parseInt(levelData[token]);
				
				boolean sunk = false;
				
				token++;
				int solid = Integer.parseInt(levelData[token]);
				boolean sol = false;
				if(solid == 1)
					sol = true;
				
				boolean metalblock = false;
				
				token++;
				if(Integer.parseInt(levelData[token]) == 1)
					metalblock = true;
				
				token++;
				int metalID = Integer.parseInt(levelData[token]);
				
				token++;
				int id = Integer.parseInt(levelData[token]);
						
				// Parsed blocks always start unsunk, and the metal group number is stored even
				// when the metal flag is 0.
				cell[cellno].addBlock(id, color, sunk, 0, sol, metalID, metalblock);
			}						
						
			token++;
			cellno++;
		}
		
	}
	
	/**
	 * Rebuilds each cell's stack from the source's getBlocks copies rather than from its stack,
	 * pushing the blocks whose cell field matches in ascending id order; a stack in the copy is
	 * therefore ordered by id, not by the source's bottom-to-top order.
	 */
	public Level(Level level)
	{
		this.buildMode = level.buildMode;
		
		this.cell = new Cell[level.cell.length];
				
		this.cell[0] = null;
		for(int i = 1; i < level.cell.length; i++)
		{			
			//temp store of block
			cell[i] = new Cell(i);
			// The clone serves only the null test below; the blocks that are pushed come from
			// getBlocks.
			Stack<Block> tempBlock = (Stack<Block>)level.cell[i].block.clone();
			
			//recreate blocks
			if(tempBlock != null)
			{
				// Called once per cell, so copying scans every block width-squared times; if
				// getBlocks fails it returns an empty array and the cell stays empty.
				Block[] block = level.getBlocks();
						
				this.cell[i].block = new Stack<Block>();
				
				for(int b = 0; b < block.length; b++)
				{
					if(block[b].cell == i)
						this.cell[i].block.push(new Block(block[b].id, block[b].color, block[b].sunk, block[b].solid, block[b].deathSequence, i, block[b].metalBlock, block[b].isMetalBlock));	
				}
			}
			
			this.cell[i].ishole = level.cell[i].ishole;
			this.cell[i].color = level.cell[i].color;
			this.cell[i].isgap = level.cell[i].isgap;
			this.cell[i].isColoredCell	= level.cell[i].isColoredCell;
			this.cell[i].isWarp = level.cell[i].isWarp;
			this.cell[i].warpTo = level.cell[i].warpTo;
			this.cell[i].isDeathCell = level.cell[i].isDeathCell;
			this.cell[i].isNumbersCell = level.cell[i].isNumbersCell;
			this.cell[i].numbers = level.cell[i].numbers;
		}
		
		this.blockHeight = level.blockHeight;
		this.gridWidth = level.gridWidth;
		this.gridSize = level.gridSize;
	}
	
	//empty level of the given width (at least 2)
	public Level(int gw)
	{
		buildMode = false;
		// A width of 0, 1 or less becomes 2, giving a 2x2 grid with gridSize 5.
		gridWidth = gw <= 1 ? 2 : gw;
		gridSize = (gridWidth * gridWidth)+1;
		blockHeight = 0;
		
		cell = new Cell[gridSize];
		
		for(int id = 1; id < gridSize; id++)
		{
			cell[id] = new Cell(id);
		}
	}
	
	//default 5x5 level with a three block metal group
	public Level()
	{
		buildMode = false;
		gridWidth = 5;
		blockHeight = 1;
		gridSize = (gridWidth * gridWidth)+1;
		
		cell = new Cell[gridSize];
		
		for(int id = 1; id < gridSize; id++)
		{
			cell[id] = new Cell(id);
			
			// Block 1 at cell 8 is the group's parent because its metal group number equals its
			// own id; blocks 0 (cell 7, the only solid one) and 2 (cell 12) list 1 as their group,
			// so changeBlock on cell 8 drags the other two.
			if(id == 7)
				cell[id].block.push(new Block(0, 1, false, true, 0, id, 1, true));
			else if(id == 8)
				cell[id].block.push(new Block(1, 1, false, false, 0, id, 1, true));
			else if(id == 12)
				cell[id].block.push(new Block(2, 1, false, false, 0, id, 1, true));
		}
	}
	
	/**
	 * Each cell becomes one marker (O hole, D death, space gap, X otherwise) followed by its block
	 * ids bottom to top and a comma, so a hole holding blocks 3 then 5 prints as O35,.
	 */
	@Override
	public String toString()
	{
		String string = "";
		
		string = string + " | ";
		
		for(int i = 1; i < gridSize; i++)
		{
			if(cell[i].ishole)
				string = string + "O";
			else if(cell[i].isDeathCell)
				string = string + "D";
			else if(cell[i].isgap)
				string = string + " ";
			else
				string = string + "X";
			
			for(int b = 0; b < cell[i].noBlocks(); b++)
			{
				string = string + cell[i].block.get(b).id;
			}
			
			string = string + ",";
		}
		
		return string;
	}
	
	/**
	 * Each line sits in its own try, so an empty stack, whose lastElement throws, skips only the
	 * colour and sunk lines for that cell.
	 */
	public void print()
	{
		
		for(int i = 1; i < gridSize; i++)
		{
			System.out.println("--");
			System.out.println("Cell: " + i);
			
			try
			{
				System.out.println("Blocks: " + cell[i].block.size());
			}
			catch(Exception e)
			{
			}
			
			try
			{
				System.out.println("Block color: " + cell[i].block.lastElement().color);
			}
			catch(Exception e)
			{
			}
			
			try
			{
				System.out.println("Block sunk: " + cell[i].block.lastElement().sunk);
			}
			catch(Exception e)
			{
			}
			
			try
			{
				System.out.println("Hole? " + cell[i].ishole);
			}
			catch(Exception e)
			{
			}
			
			try
			{
				System.out.println("Hole color: " + cell[i].color);
			}
			catch(Exception e)
			{
			}
		}
	}
		
	/**
	 * Returns the cell the top block of id would reach moving left, without changing the level;
	 * height is that cell's stack count, move counts steps already taken and firstCheck asks for
	 * the whole metal group to be checked. Only a solid non-metal block keeps sliding, by
	 * recursing from the neighbour with move+1 until a stop case returns the cell it is on. For
	 * example a lone solid block at cell 3 of an empty 5-wide row recurses through 2 to 1, where
	 * the edge test returns 1.
	 */
	public int nextLeft(int id, int color, boolean solid, int height, int move, boolean isMetalBlock, boolean firstCheck)
	{
		
		int oldid = id;
		int newid = id-1;
		
		//metalblock
		if(isMetalBlock == true && firstCheck == true)
		{
			Block[] levelBlocks = this.getBlocks();
			
			for(int i = 0; i < levelBlocks.length; i++)
			{
				if(levelBlocks[i].metalBlock == cell[oldid].block.lastElement().id)
				{
					if(levelBlocks[i].isMetalBlock == true)
					{
						int memberNewId = nextLeft(levelBlocks[i].cell, levelBlocks[i].color, levelBlocks[i].solid, cell[levelBlocks[i].cell].noBlocks(), move, true, false);
						
						if(cell[levelBlocks[i].cell].noBlocks() > 1)
						{
							newid = oldid;
							return newid;
						}
						
						if(memberNewId == levelBlocks[i].cell)
						{
							newid = oldid;
							return newid;
						}
					}
				}
			}
		}
		
		//edge condition
		else if((id-1) % this.gridWidth == 0)
		{
			// Cells 1, 6 and 11 at width 5 are the first column, where id-1 is a multiple of the
			// width, so the block stays.
			newid = id;
		}
		
		//gap
		else if(cell[newid].isgap == true)
		{
			// A gap cannot be entered, so the block stays on its current cell; during a slide that
			// is the last cell reached.
			newid = id;
		}
		
		//death
		else if(cell[newid].isDeathCell == true)
		{
			// A non-metal block may enter a death cell and stops there; a metal one is refused.
			if(isMetalBlock == true)
				newid = oldid;
				
		}
		
		//height, with metal block exclusion
		else if(cell[newid].noBlocks() >= height && cell[newid].ishole == false && cell[newid].noBlocks() > 0
				&& (isMetalBlock == false || cell[newid].block.lastElement().isMetalBlock == false || cell[newid].block.lastElement().metalBlock != cell[oldid].block.lastElement().metalBlock))
		{
			// Refused when the neighbour's stack is at least as tall as the moving cell's, unless
			// the block is metal and the neighbour's top is a metal block of the same group, which
			// moves with it; holes are exempt. E.g. height 1 onto a one-block cell is refused,
			// height 2 onto it is allowed.
			newid = id;
		}
		
		else if(height-cell[newid].noBlocks() >= 2 && move != 0)
			newid = id;
		
		//large drop on the first move: block moves but does not slide further
		else if(height-cell[newid].noBlocks() >= 2 && move == 0 && 
				!(cell[newid].ishole == true && (cell[newid].ishole == false || cell[newid].color != color)))
		{
			
		}
		
		//coloured cell
		else if(cell[newid].isColoredCell == true && cell[newid].color != color && cell[newid].noBlocks() == 0 && isMetalBlock == false)
		{
			
			// An empty coloured cell of another colour refuses a non-metal block; one that already
			// holds blocks falls through to the later tests, so a solid block can slide across it.
			newid = id;
			
		}
		
		else if(cell[newid].ishole == true && cell[newid].color == color)
		{
			
			// A hole of the block's own colour takes a non-metal block and ends the move there; a
			// metal block is refused.
			if(isMetalBlock == true)
				newid = oldid;
		}
		
		else if(cell[newid].ishole == true && cell[newid].color != color)
		{
			
			// A hole of another colour refuses the block.
			newid = oldid;
		}

		//warp
		else if(cell[newid].isWarp == true)
		{
			// Entering a warp cell ends the move on that cell for a non-metal block; this method
			// does not follow warpTo.
			if(isMetalBlock == true)
				newid = oldid;			
		}
		
		else if(solid == false || isMetalBlock == true);
		
		else
		{
			// The starting height is passed on unchanged, so the height tests during a slide
			// compare against where the block began.
			newid = nextLeft(newid, color, solid, height, move+1, isMetalBlock, firstCheck);
			
		}
		
				
		return newid;
		
	}
	
	
	/**
	 * Same tests as nextLeft with a step of +1; the last column is where id % width is 0, e.g. 5
	 * and 10 at width 5. The two drop tests compare height with the neighbour's count: once
	 * sliding (move above 0) a drop of two or more stops the block where it is, while on the first
	 * push it moves onto the lower cell and stays. E.g. the top of a two-block stack pushed onto
	 * an empty cell gives 2 - 0 = 2, so it moves one cell and stops.
	 */
	public int nextRight(int id, int color, boolean solid, int height, int move, boolean isMetalBlock, boolean firstCheck)
	{
		
		int oldid = id;
		int newid = id+1;
		

		//metalblock
		if(isMetalBlock == true && firstCheck == true)
		{
			Block[] levelBlocks = this.getBlocks();
			
			for(int i = 0; i < levelBlocks.length; i++)
			{
				if(levelBlocks[i].metalBlock == cell[oldid].block.lastElement().id)
				{
					if(levelBlocks[i].isMetalBlock == true)
					{
						int memberNewId = nextRight(levelBlocks[i].cell, levelBlocks[i].color, levelBlocks[i].solid, cell[levelBlocks[i].cell].noBlocks(), move, true, false);
						
						if(cell[levelBlocks[i].cell].noBlocks() > 1)
						{
							newid = oldid;
							return newid;
						}
						
						if(memberNewId == levelBlocks[i].cell)
						{
							newid = oldid;
							return newid;
						}
					}
				}
			}
		}
		
		//edge condition
		else if(id % gridWidth == 0)
			newid = id;
		
		//gap
		else if(cell[newid].isgap == true)
		{
			newid = id;
		}
		
		//death
		else if(cell[newid].isDeathCell == true)
		{
			if(isMetalBlock == true)
				newid = oldid;
				
		}
		
		//height, with metal block exclusion
		else if(cell[newid].noBlocks() >= height && cell[newid].ishole == false && cell[newid].noBlocks() > 0
				&& (isMetalBlock == false || cell[newid].block.lastElement().isMetalBlock == false || cell[newid].block.lastElement().metalBlock != cell[oldid].block.lastElement().metalBlock))
		{
			newid = id;
		}
		
		else if(height-cell[newid].noBlocks() >= 2 && move != 0)
			newid = id;
		
		//large drop on the first move: block moves but does not slide further
		else if(height-cell[newid].noBlocks() >= 2 && move == 0 && 
				!(cell[newid].ishole == true && (cell[newid].ishole == false || cell[newid].color != color)));
		
		//coloured cell
		else if(cell[newid].isColoredCell == true && cell[newid].color != color && cell[newid].noBlocks() == 0 && isMetalBlock == false)
		{
			
			newid = id;
			
		}
		
		//hole		
		else if(cell[newid].ishole == true && cell[newid].color == color)
		{
			if(isMetalBlock == true)
				newid = oldid;
		}
		
		else if(cell[newid].ishole == true && cell[newid].color != color)
			newid = oldid;

		
		//warp
		else if(cell[newid].isWarp == true)
		{
			if(isMetalBlock == true)
				newid = oldid;			
		}
		
		else if(solid == false || isMetalBlock == true);
		
		else
			newid = nextRight(newid, color, solid, height, move+1, isMetalBlock, firstCheck);
			
		
		return newid;
		
	}
		
	/**
	 * Same tests as nextLeft with a step of -width; the top row has id - width at or below 0, e.g.
	 * 1 to 5 at width 5. In the first-push drop test the inner ishole == false cannot hold when
	 * ishole is true, so the exclusion reduces to a hole of another colour, which is left to the
	 * hole tests below.
	 */
	public int nextUp(int id, int color, boolean solid, int height, int move, boolean isMetalBlock, boolean firstCheck)
	{
		int oldid = id;
		int newid = id-gridWidth;
				
		//metalblock
		if(isMetalBlock == true && firstCheck == true)
		{
			Block[] levelBlocks = this.getBlocks();
			
			for(int i = 0; i < levelBlocks.length; i++)
			{
				if(levelBlocks[i].metalBlock == cell[oldid].block.lastElement().id)
				{
					if(levelBlocks[i].isMetalBlock == true)
					{
						int memberNewId = nextUp(levelBlocks[i].cell, levelBlocks[i].color, levelBlocks[i].solid, cell[levelBlocks[i].cell].noBlocks(), move, true, false);
						
						if(cell[levelBlocks[i].cell].noBlocks() > 1)
						{
							newid = oldid;
							return newid;
						}
						
						if(memberNewId == levelBlocks[i].cell)
						{
							newid = oldid;
							return newid;
						}
					}
				}
			}
		}
		
		//edge condition
		else if(id-gridWidth <= 0)
		{
			newid = id;
		}
		
		//gap
		else if(cell[newid].isgap == true)
		{
			newid = id;
		}
	
		//death
		else if(cell[newid].isDeathCell == true)
		{
			if(isMetalBlock == true)
				newid = oldid;
				
		}
		
		//height, with metal block exclusion
		else if(cell[newid].noBlocks() >= height && cell[newid].ishole == false && cell[newid].noBlocks() > 0
				&& (isMetalBlock == false || cell[newid].block.lastElement().isMetalBlock == false || cell[newid].block.lastElement().metalBlock != cell[oldid].block.lastElement().metalBlock))
		{
			newid = id;
		}
			
		else if(height-cell[newid].noBlocks() >= 2 && move != 0)
			newid = id;
		
		//large drop on the first move: block moves but does not slide further
		else if(height-cell[newid].noBlocks() >= 2 && move == 0 && 
				!(cell[newid].ishole == true && (cell[newid].ishole == false || cell[newid].color != color)))
		{
			
		}
		
		//coloured cell
		else if(cell[newid].isColoredCell == true && cell[newid].color != color && cell[newid].noBlocks() == 0 && isMetalBlock == false)
		{
			
			newid = id;
			
		}
		
		else if(cell[newid].ishole == true && cell[newid].color == color)
		{
			if(isMetalBlock == true)
			newid = oldid;
		}
		
		else if(cell[newid].ishole == true && cell[newid].color != color)
			newid = oldid;

		
		//warp
		else if(cell[newid].isWarp == true)
		{
			if(isMetalBlock == true)
				newid = oldid;			
		}
		
		else if(solid == false || isMetalBlock == true);
		
		else
			newid = nextUp(newid, color, solid, height, move+1, isMetalBlock, firstCheck);
			
		return newid;
		
	}
		
	/**
	 * Same tests as nextLeft with a step of +width; the bottom row is where id + width passes
	 * gridSize - 1, e.g. 21 to 25 at width 5. The metal branch skips this bound, but each member's
	 * own call with firstCheck false applies it.
	 */
	public int nextDown(int id, int color, boolean solid, int height, int move, boolean isMetalBlock, boolean firstCheck)
	{
		int oldid = id;
		int newid = id+gridWidth;	
		
			
		//metalblock
		if(isMetalBlock == true && firstCheck == true)
		{
			Block[] levelBlocks = this.getBlocks();
			
			for(int i = 0; i < levelBlocks.length; i++)
			{
				if(levelBlocks[i].metalBlock == cell[oldid].block.lastElement().id)
				{
					if(levelBlocks[i].isMetalBlock == true)
					{
						int memberNewId = nextDown(levelBlocks[i].cell, levelBlocks[i].color, levelBlocks[i].solid, cell[levelBlocks[i].cell].noBlocks(), move, true, false);
						
						if(cell[levelBlocks[i].cell].noBlocks() > 1)
						{
							newid = oldid;
							return newid;
						}
						
						if(memberNewId == levelBlocks[i].cell)
						{
							newid = oldid;
							return newid;
						}
					}
				}
			}
		}
		
		
		//edge condition
		else if(newid > gridSize-1)
		{
			newid = id;
		}
		
		//gap
		else if(cell[newid].isgap == true)
		{
			newid = id;
		}

		//death
		else if(cell[newid].isDeathCell == true)
		{
			if(isMetalBlock == true)
				newid = oldid;
				
		}
		
		//height, with metal block exclusion
		else if(cell[newid].noBlocks() >= height && cell[newid].ishole == false && cell[newid].noBlocks() > 0
				&& (isMetalBlock == false || cell[newid].block.lastElement().isMetalBlock == false || cell[newid].block.lastElement().metalBlock != cell[oldid].block.lastElement().metalBlock))
		{
			newid = id;
		}
		
	
		else if(height-cell[newid].noBlocks() >= 2 && move != 0)
			newid = id;
		
		//large drop on the first move: block moves but does not slide further
		else if(height-cell[newid].noBlocks() >= 2 && move == 0 && 
				!(cell[newid].ishole == true && (cell[newid].ishole == false || cell[newid].color != color)))
		{
			
		}
		
		//coloured cell
		else if(cell[newid].isColoredCell == true && cell[newid].color != color && cell[newid].noBlocks() == 0 && isMetalBlock == false)
		{
			newid = id;
		}
		
		else if(cell[newid].ishole == true && cell[newid].color == color)
		{
			if(isMetalBlock == true)
				newid = oldid;
		}
		
		else if(cell[newid].ishole == true && cell[newid].color != color)
			newid = oldid;

		
		//warp
		else if(cell[newid].isWarp == true)
		{
			if(isMetalBlock == true)
				newid = oldid;	
		}
		
		else if(solid == false || isMetalBlock == true);
		
		else
		{
			newid = nextDown(newid, color, solid, height, move+1, isMetalBlock, firstCheck);

		}
			
		return newid;
	}

	/**
	 * Editing-time move: a metal top defers to nextLeft with the whole group checked and no
	 * sliding; any other block steps one cell left if that stays in the row and the target is
	 * neither gap nor hole, ignoring height, colour and death cells. The cell must hold a block,
	 * since lastElement throws on an empty stack.
	 */
	public int nextLeftBuild(int id, int color, boolean solid)
	{		
		if(cell[id].block.lastElement().isMetalBlock == true)
			id = nextLeft(id, color, true, cell[id].noBlocks(), 0, true, true);
		
		else if(id-1 > 0 && (id-1) % this.gridWidth != 0)
		{
			// Reached only when id is not in the first column, e.g. 6 cannot step to 5 at width 5.
			if(!cell[id-1].isgap && !cell[id-1].ishole)
				id = id-1;
		}
		
		return id;
	}
	
	/**
	 * Same rule to the right; id % width of 0 marks the last column, where the block stays.
	 */
	public int nextRightBuild(int id, int color, boolean solid)
	{		
		if(cell[id].block.lastElement().isMetalBlock == true)
			id = nextRight(id, color, true, cell[id].noBlocks(), 0, true, true);
		
		else if(id%this.gridWidth != 0)
		{
			if(!cell[id+1].isgap && !cell[id+1].ishole)
				id = id+1;
		}
		
		return id;
	}
	
	public int nextUpBuild(int id, int color, boolean solid)
	{		
		if(cell[id].block.lastElement().isMetalBlock == true)
			id = nextUp(id, color, true, cell[id].noBlocks(), 0, true, true);
		
		else if(id-this.gridWidth > 0)
		{
			if(!cell[id-this.gridWidth].isgap && !cell[id-this.gridWidth].ishole)
				id = id-this.gridWidth;
		}
		
		return id;
	}
	
	/**
	 * Same rule downward; gridWidth + id below gridSize keeps the target in the grid, e.g. at
	 * width 5 cell 20 may go to 25 but 21 may not.
	 */
	public int nextDownBuild(int id, int color, boolean solid)
	{		
		if(cell[id].block.lastElement().isMetalBlock == true)
			id = nextDown(id, color, solid, cell[id].noBlocks(), 0, true, true);
		
		else if(this.gridWidth+id < this.gridSize)
		{
			if(!cell[this.gridWidth+id].isgap && !cell[this.gridWidth+id].ishole)
				id = id+this.gridWidth;
		}
		
		return id;
	}
	
	/**
	 * Top-level move: first is true, so a metal parent brings its group along.
	 */
	public void changeBlock(int oldId, int newId, int xdisp, int ydisp)
	{
		changeBlock(oldId, newId, xdisp, ydisp, true);
	}
	
	/**
	 * Moves the top block of oldId onto newId's stack, records the display offsets and new cell on
	 * it, and marks it sunk when it lands in a hole. oldId must hold a block: the reads just below
	 * run outside the try, so an empty stack throws to the caller.
	 */
	public void changeBlock(int oldId, int newId, int xdisp, int ydisp, boolean first)
	{
					
		// Read before the pop, since afterwards the top of oldId is a different block or none.
		int currentId = cell[oldId].block.lastElement().id;
		int metalBlock = cell[oldId].block.lastElement().metalBlock;
		boolean isMetalBlock = cell[oldId].block.lastElement().isMetalBlock;
		
		//block cannot be properly built if exception occurs
		try
		{
			Block b = cell[oldId].block.lastElement();
			cell[oldId].block.pop();
			cell[newId].block.push(b);
			cell[newId].block.lastElement().xdisp = xdisp;
			cell[newId].block.lastElement().ydisp = ydisp;
			cell[newId].block.lastElement().cell = newId;
			
			// Sinking depends on the target alone; moving out of a hole does not clear sunk.
			if(this.cell[newId].ishole == true)
				cell[newId].block.lastElement().sunk = true;
		}
		catch(Exception e)
		{
			//block cannot be pushed/popped
		}
		
		//block is the parent of a metal group: move the rest of the group too
		if(isMetalBlock == true && metalBlock == currentId && first == true)
		{
			// Snapshot taken after the parent moved; members have not moved yet, so each one's
			// cell field still gives its starting position.
			Block[] b = this.getBlocks();
			
			for(int x = 0; x < b.length; x++)
			{
				//other blocks of the same metal group
				if(b[x].isMetalBlock == true && b[x].metalBlock == metalBlock && b[x].id != currentId)
				{
					// Every member shifts by the parent's own offset, e.g. a parent going from 8
					// to 7 moves a member at 12 to 11, keeping the group's shape; first=false
					// stops the member's move from moving the group again.
					int diff = newId - oldId;
					// The parent or another member may have landed on this member's cell, so the
					// member is brought to the top of its stack before it moves.
					Stack<Block> stack = cell[b[x].cell].block;
					for(int s = 0; s < stack.size(); s++)
					{
						if(stack.get(s).id == b[x].id) { stack.push(stack.remove(s)); break; }
					}
					this.changeBlock(b[x].cell, b[x].cell+diff, xdisp, ydisp, false);
					b[x].xdisp = xdisp;
					b[x].ydisp = ydisp;
				}
			}
		}
		
	}
	
	
	public int getGridWidth()
	{
		return this.gridWidth;
	}	
	
	/**
	 * Tallest stack across all cells, 0 for a level with no blocks.
	 */
	public  int getHeight()
	{	
		int height = 0;
		
		//find tallest column
	    int i;
	    for(i=1; i < cell.length; i++)
	    {
	       if(cell[i].noBlocks() > height)
	    	  height = cell[i].noBlocks();
	
	    }
	    
	    return height;
		
	}
		
	public void buildModeOn()
	{
		buildMode = true;
	}
	
	/**
	 * Total blocks over all cells; any exception is printed and turns the total to 0, which leads
	 * getBlocks to an empty array.
	 */
	public int getNoBlocks()
	{
		int numBlocks = 0;
		
		try
		{
			
			for(int i = 1; i < cell.length; i++)
			{
				numBlocks += cell[i].noBlocks();
			}
		}
		//blocks cannot be counted properly
		catch(Exception e)
		{
			e.printStackTrace();
			numBlocks = 0;
		}
		
		return numBlocks;
		
	}
	
	public int getNoBlocksNoMetal()
	{
		
		int numBlocks = 0;
		
		try
		{
			for(int i = 1; i < cell.length; i++)
			{
				numBlocks += cell[i].noBlocksNoMetal();
			}
		}
		//blocks cannot be counted properly
		catch(Exception e)
		{
			e.printStackTrace();
			numBlocks = 0;
		}
		
		return numBlocks;
		
	}
	
	/**
	 * Counts every block standing on a hole cell, whatever its own sunk flag says.
	 */
	public int getNoSunkBlocks()
	{
		int numSunkBlocks = 0;
		
		for(int i = 1; i < cell.length; i++)
		{
			if(cell[i].ishole == true)
				numSunkBlocks += cell[i].noBlocks();
		}
		
		return numSunkBlocks;
	}
	
	/**
	 * Copies each block into the slot equal to its id, so ids must run 0 to count-1: an id outside
	 * that range throws and the whole result becomes empty, and a repeated id leaves another slot
	 * null. The sample level yields ids 0, 1 and 2 in a three-slot array.
	 */
	public Block[] getBlocks()
	{
		Block[] blocks;
		
		try
		{
			blocks = new Block[this.getNoBlocks()];
			
			for(int i = 1; i < cell.length; i++)
			{
				for(int x = 0; x < cell[i].noBlocks(); x++)
				{				
					blocks[cell[i].block.get(x).id] = new Block(cell[i].block.get(x));
				}
				
			}

		}
		//blocks cannot be retrieved
		catch(Exception e)
		{
			
			blocks = new Block[0];
		}
		
		return blocks;
		
	}
	
	/**
	 * Fills slots in cell order and, within a cell, from the top of the stack down, so unlike
	 * getBlocks the index says nothing about the id. Blocks are popped from a Cell copy of each
	 * cell.
	 */
	public Block[] getBlocksB()
	{
		Block[] blockList = new Block[this.getNoBlocks()];
		int noBlocks = 0;
		
		for(int i = 1; i < cell.length; i++)
		{
			//copy cell
			Cell cell = new Cell(this.cell[i]);
			
			for(int x = 1; x <= this.cell[i].noBlocks(); x++)
			{
				blockList[noBlocks] = new Block(cell.block.lastElement());
				cell.block.pop();
				
				noBlocks++;
			}
		}
		
		return blockList;
	}
	
	public void blocksToString()
	{
		try
		{
			Block[] block = this.getBlocks();
			
			for(int i = 0; i < block.length; i++)
			{
			}
		}
		//blocks cannot be outputted as string
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * True when any hole cell has colour c; a colour used only by coloured cells gives false.
	 */
	public boolean isHole(int c)
	{		
		for(int i = 1; i < cell.length; i++)
		{
			if(cell[i].color == c && cell[i].ishole)
			{
				return true;
			}
		}
		
		return false;

	}
	
	/**
	 * Decrements every block id and metal group number above id, e.g. with ids 0 to 4 and id 2
	 * given, 3 becomes 2 and 4 becomes 3, keeping ids dense for getBlocks; values equal to id are
	 * left as they are.
	 */
	public void fixIds(int id)
	{
		try
		{
			for(int i = 1; i < cell.length; i++)
			{
				for(int x = 0; x < cell[i].noBlocks(); x++)
				{
					
					if(this.cell[i].block.get(x).id > id)
					{
						this.cell[i].block.get(x).id--;
					}
					
					if(this.cell[i].block.get(x).metalBlock > id)
					{
						this.cell[i].block.get(x).metalBlock--;
					}
					
				}
			}
		}
		//ids cannot be updated when a block is removed
		catch(Exception e)
		{
			
		}
		
	}
	
	/**
	 * Writes the width, then per cell one tag chosen in the order gap, hole, death, number,
	 * coloured, warp (a cell with several flags keeps only the first), the block count and five
	 * fields per block bottom to top, the same fields the token constructor reads. A non-metal
	 * block writes 0,0 for its metal fields.
	 */
	public String getLevelData()
	{
		String levelData = gridWidth+",";
		
		for(int i = 1; i < gridSize; i++)
		{
			
			String append = "";
			
			try
			{
				//gap
				if(cell[i].isgap == true)
					append += "g"+",";
				
				//hole
				else if(cell[i].ishole == true)
					append += "h"+","+this.cell[i].color+",";
				
				//death
				else if(cell[i].isDeathCell == true)
					append += "d"+",";
				
				//number
				else if(cell[i].isNumbersCell == true)
				{
					append += "n"+",";
					append += cell[i].numbers+",";
				}
				
				//colored cell
				else if(cell[i].isColoredCell == true)
				{
					append += "c"+","+cell[i].color+",";
				}

				//warp
				else if(cell[i].isWarp == true)
									append += "w"+","+cell[i].warpTo+",";
				
				//blocks
				append += cell[i].noBlocks()+",";
				
				// Example: a colour-2 hole with one solid non-metal block of colour 3 and id 4
				// writes h,2,1,3,1,0,0,4, while an empty plain cell writes just 0,.
				for(int x = 0; x < cell[i].noBlocks(); x++)
				{
					//color
					append += ""+this.cell[i].block.get(x).color+",";
					
					//solid
					if(cell[i].block.get(x).solid == true)
						append += "1,";
					else
						append += "0,";
					
					//is metal block
					if(cell[i].block.get(x).isMetalBlock == true)
						append += "1,"+this.cell[i].block.get(x).metalBlock+",";
					else
						append += "0,0,";
					
					//id
					append += cell[i].block.get(x).id+",";
				}
			}
			//block data cannot be appended correctly
			catch(Exception e)
			{
			
			}
			
			// Added after the try, so a cell that throws part way still contributes the fields
			// built before the failure.
			levelData += append;
		}
		
		// Every cell ends in a comma, which is cut here.
		try
		{
			//remove last comma
			levelData = levelData.substring(0, levelData.length()-1);
		}
		//level data cannot have last comma removed
		catch(Exception e)
		{
			
		}
		
		return levelData;
		
	}
	
	//check if colliding with numbers cell
	public LinkedList<String> crossNumberedCell(int oldId, int newId)
	{
						
		// Lists, as strings, the numbered cells from oldId toward newId, including oldId and
		// excluding newId. A difference below the width is treated as a step along a row, anything
		// else as a column stepped by width; e.g. at width 5, 2 to 17 checks 2, 7 and 12, and 3 to
		// 1 checks 3 and 2. Equal ids give an empty list.
		LinkedList<String> numberedcell = new LinkedList<String>();
		
		if(newId - oldId < this.getGridWidth() && newId > oldId)
		{
			//horizontal 
			for(int i = oldId; i < newId; i++)
			{
				
				if(this.cell[i].isNumbersCell == true)
					numberedcell.add(""+i);
				
			}
		}
		
		else if(oldId - newId < this.getGridWidth() && newId < oldId)
		{
			//horizontal 
			for(int i = oldId; i > newId; i--)
			{
				if(this.cell[i].isNumbersCell == true)	
					numberedcell.add(""+i);
	
			}
		}
		
		else if(newId > oldId)
		{
			//vertical 
			for(int i = oldId; i < newId; i+=this.getGridWidth())
			{
				if(this.cell[i].isNumbersCell == true)
					numberedcell.add(""+i);
	
			}
		}
		
		else if(oldId > newId)
		{
			//vertical 
			for(int i = oldId; i > newId; i-=this.getGridWidth())
			{
				if(this.cell[i].isNumbersCell == true)
					numberedcell.add(""+i);
	
			}
		}
		
		return numberedcell;
		
		
	}
}
