package org.bukkit.block;

/**
 * Stand-in for the Bukkit API: a snapshot of a sign. setLine changes the snapshot only; update
 * writes its lines back while the block is still a sign.
 */
public class Sign extends BlockState {

	private final String[] lines;

	Sign(Block block, String[] lines) {
		super(block);
		this.lines = lines;
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public boolean update() {
		if (!block.getType().equals("sign")) return false;
		block.setType("sign", lines);
		return true;
	}
}
