package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Bukkit API: a server with a fixed list of worlds and the players online.
 */
public class Server {

	private final List<World> worlds;
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();

	public Server(World... worlds) {
		this.worlds = List.of(worlds);
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public void join(Player player) {
		players.put(player.getName(), player);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
