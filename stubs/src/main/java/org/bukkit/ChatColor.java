package org.bukkit;

/**
 * Stand-in for the Bukkit API: the chat colours the plugin uses, each giving its colour code.
 */
public enum ChatColor {
	DARK_GREEN('2'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), BOLD('l'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
