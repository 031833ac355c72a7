package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API: a player online. An op holds every permission, anyone else none;
 * messages are printed as "[name] text".
 */
public class Player implements CommandSender {

	private final String name;
	private final boolean op;
	private final PrintStream out;
	private Location location;
	private boolean sneaking;

	public Player(String name, boolean op, Location location, PrintStream out) {
		this.name = name;
		this.op = op;
		this.location = location;
		this.out = out;
	}

	public String getName() { return name; }
	public Location getLocation() { return location; }
	public boolean isSneaking() { return sneaking; }
	public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
	public boolean hasPermission(String permission) { return op; }

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	public boolean teleport(Location to) {
		location = to;
		return true;
	}
}
