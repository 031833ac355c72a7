package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: the console or a player, who runs commands and gets messages.
 */
public interface CommandSender {

	String getName();

	void sendMessage(String message);
}
