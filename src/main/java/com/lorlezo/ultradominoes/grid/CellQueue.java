package com.lorlezo.ultradominoes.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronized queue of cells. Draining returns a copy of the most recently
 * queued cell, or a cell at -500:-500 if nothing was queued.
 */
public class CellQueue {

	private boolean dirty;
	private final List<Cell> cells = new ArrayList<Cell> ();
	
	public synchronized void enqueue(Cell cell) {
		cells.add(cell);
	}
	
	/**
	 * Each call empties the queue. Only the last queued cell is copied into a new Cell, so the
	 * caller never holds a queued instance.
	 */
	public synchronized Cell drain() {
		Cell result = new Cell();
		result.x = -500;
		result.y = -500;
		// Earlier entries are overwritten, not merged.
		while (!cells.isEmpty()) {
			Cell cell = cells.remove(0);
			result.x = cell.x;
			result.y = cell.y;
			result.occupied = cell.occupied;
			result.width = cell.width;
			result.height = cell.height;
		}
		return result;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
}
