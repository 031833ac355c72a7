package org.bukkit;

import java.util.logging.Logger;

/**
 * Stand-in for the Bukkit API: holds the server that the stand-in console program sets.
 */
public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server s) {
		server = s;
	}

	public static Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}
}
