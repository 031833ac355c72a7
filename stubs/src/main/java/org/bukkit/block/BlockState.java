package org.bukkit.block;

import org.bukkit.World;

/**
 * Stand-in for the Bukkit API: a snapshot of a block. Two states of the same block are equal.
 */
public class BlockState {

	protected final Block block;

	BlockState(Block block) {
		this.block = block;
	}

	public World getWorld() { return block.getWorld(); }
	public int getX() { return block.getX(); }
	public int getY() { return block.getY(); }
	public int getZ() { return block.getZ(); }

	// A world holds one Block object for each place, so the same block means the same world and
	// coordinates.
	@Override
	public boolean equals(Object o) {
		return o instanceof BlockState && ((BlockState) o).block == block;
	}

	@Override
	public int hashCode() {
		return block.hashCode();
	}
}
