package org.bukkit.event.block;

/**
 * Stand-in for the Bukkit API: how a player clicked a block.
 */
public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
