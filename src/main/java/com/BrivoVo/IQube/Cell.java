/*
 * Models one board cell: a stack of blocks on it, flags marking it as a hole, gap, colored, warp,
 * death or numbers cell, and animation offsets. Blocks are pushed and popped at the top of the
 * stack, and counts come from the stack's size, optionally skipping metal blocks. The copy
 * constructor duplicates every field into a new cell.
 */
package com.BrivoVo.IQube;

import java.util.Stack;

public class Cell {
    
    int id;
    
    Stack<Block> block;
    
    boolean ishole;
    
    int cellAnimDisp;
    int cellAnimDispJump;
    
    boolean isgap;
    
    boolean isColoredCell;
    int color;
    
    boolean isWarp;
    int warpTo; //cell id to warp to
    
    boolean isDeathCell;
         
    int numbers;
    boolean isNumbersCell;
    
    public Cell(int id) {
        
        this.id = id;
        
        block = new Stack<>();
        
        ishole = false;
        
        cellAnimDisp = 0;
        // The displacement starts at zero, while the jump step starts at 4.
        cellAnimDispJump = 4;
        
        isgap = false;
        
        isColoredCell = false;
                
        // color is not set here, so it keeps Java's default of 0.
        isWarp = false;
        
        warpTo = 0;
        
        isDeathCell = false;
                
        numbers = 0;
        
        isNumbersCell = false;
        
    }
      
    public Cell(Cell c) {
        
        this.id = c.id;       
        // Stack.clone is shallow, so the copy pushes and pops on its own stack but shares the same
        // Block objects.
        this.block = (Stack<Block>) c.block.clone();
        this.ishole = c.ishole;        
        this.cellAnimDisp = c.cellAnimDisp;        
        this.cellAnimDispJump = c.cellAnimDispJump;        
        this.isgap = c.isgap;        
        this.isColoredCell = c.isColoredCell;        
        this.color = c.color;
        this.isWarp = c.isWarp;        
        this.warpTo = c.warpTo;        
        this.isDeathCell = c.isDeathCell;        
        this.isNumbersCell = c.isNumbersCell;
        this.numbers = c.numbers;
        
    }
    
    /**
     * Add a block on top of this cell
     */
    public void addBlock(int id, int color, boolean sunk, int deathSeq, boolean solid, int metalBlock, boolean isMetalBlock) {
        // Each new block records this cell's id. solid is passed before deathSeq, the reverse of
        // this method's parameter order.
        block.push(new Block(id, color, sunk, solid, deathSeq, this.id, metalBlock, isMetalBlock ));    
    }    
    
    /**
     * Remove a block
     */
    public void removeBlock() {
        // Popping an empty stack throws EmptyStackException, which is swallowed, so removing from
        // an empty cell does nothing.
        try {
        block.pop();
        } catch (Exception e) {
        }
    }
    
    public int noBlocks() {
        int numblocks = 0;
        try {
            numblocks = block.size();
        } catch (Exception ex) {
        }
        return numblocks;
    }
    
    /**
     * Return number of normal blocks. Exclude metal blocks
     * @return 
     */
    public int noBlocksNoMetal() {
        int numblocks = 0;
        try {
            for (int b = 0; b < block.size(); b++) {
                
                // For a stack of normal, metal, normal, the count is 2.
                if (!block.get(b).isMetalBlock) numblocks++;
                
            }
            
        } catch (Exception ex) {
            // Any exception during the scan reports zero blocks rather than a partial count.
            numblocks = 0;
        }
        return numblocks;
    }
        
}
