package com.BrivoVo.IQube;

public class Block {
	boolean solid;
	boolean sunk; //Indicates whether the block is sunken into the hole
	int ydisp; //Used for y displacement when falling.
	int xdisp; //Used for x displacement when falling to a new level.
	int id;
	int color;
	int cell; //The id of the cell it's on
	boolean warpComplete;
	int deathSequence;
	int warpSequence;
	int metalBlock; //ID of the metal block.
	boolean isMetalBlock;
	
	public Block(int id, int color, boolean sunk,boolean solid,int deathSequence, int cell, int metalBlock,boolean isMetalBlock){
		this.id=id;
		this.color = color;
		this.sunk= sunk;
		// A new block starts with no fall displacement and warpComplete true, so no warp is in
		// progress.
		this.ydisp = 0;
		this.xdisp = 0;
		this.solid = solid;
		this.cell = cell;
		this.warpComplete=true;
		this.deathSequence = deathSequence;
		this.warpSequence=0;
		this.metalBlock = metalBlock;
		this.isMetalBlock = isMetalBlock;
	}
	
	/**
	 * Copies every field except warpSequence, which restarts at 0 in the copy.
	 */
	public Block(Block b){
		this.id=b.id;
		this.color = b.color;
		this.sunk= b.sunk;
		this.ydisp = b.ydisp;
		this.xdisp = b.xdisp;
		this.solid = b.solid;
		this.cell = b.cell;
		this.warpComplete=b.warpComplete;
		this.deathSequence = b.deathSequence;
		this.warpSequence=0;
		this.metalBlock = b.metalBlock;
		this.isMetalBlock= b.isMetalBlock;
	}
}
