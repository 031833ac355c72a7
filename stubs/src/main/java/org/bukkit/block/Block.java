package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.World;

/**
 * Stand-in for the Bukkit API: one place in an in-memory world, air until its type is set.
 */
public class Block {

	private final World world;
	private final int x, y, z;
	private String type = "air";
	private String[] lines = new String[4];

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public String getType() { return type; }

	/**
	 * Makes this block of the given type ("air", "stone", "sign", ...); a sign takes up to four
	 * lines, the missing ones blank.
	 */
	public void setType(String type, String... lines) {
		this.type = type;
		this.lines = Arrays.copyOf(lines, 4);
		Arrays.setAll(this.lines, i -> this.lines[i] == null ? "" : this.lines[i]);
	}

	public boolean isEmpty() {
		return type.equals("air");
	}

	/**
	 * A new snapshot on each call: for a sign, a Sign holding a copy of its lines.
	 */
	public BlockState getState() {
		return type.equals("sign") ? new Sign(this, lines.clone()) : new BlockState(this);
	}
}
