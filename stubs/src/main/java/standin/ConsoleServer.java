/*
 * Runs the plugin that plugin.yml's main key names as a console program. Commands and aliases are
 * registered under lower-case names. Script lines are then read: /commands run as the console,
 * "<player> /command" runs as that player, and join, move, sneak, sign, block, click, break, look,
 * where and reload change state or fire events. Players join in world index 0 at 0,0,0. A failing
 * line prints its error and the next line runs; stop or the end of input disables the plugin.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server: a console program that loads the plugin that plugin.yml names,
 * hands it its commands and the events of players typed as lines on standard input, and prints
 * what each sender receives as "[name] text". The lines are listed in the README.
 */
public class ConsoleServer {

	static {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
	}

	private final PrintStream out;
	private final Server server = new Server(new World("world"), new World("world_nether"), new World("world_the_end"));
	private final Map<String, Command> commands = new HashMap<>();
	private final CommandSender console = new CommandSender() {
		public String getName() { return "console"; }
		public void sendMessage(String message) { out.println("[console] " + message); }
	};
	private JavaPlugin plugin;

	public ConsoleServer(PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(server);
		load();
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		new ConsoleServer(out).run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Reads plugin.yml, registers its commands and aliases, creates its main class and enables it. */
	@SuppressWarnings("unchecked")
	private void load() throws Exception {
		Map<String, Object> yml;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
		}
		commands.clear();
		Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.get("commands");
		for (Map.Entry<String, Map<String, Object>> e : cmds.entrySet()) {
			Command cmd = new Command(e.getKey(), String.valueOf(e.getValue().get("usage")));
			commands.put(e.getKey().toLowerCase(), cmd);
			for (Object alias : (List<Object>) e.getValue().getOrDefault("aliases", List.of())) {
				commands.put(alias.toString().toLowerCase(), cmd);
			}
		}
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		server.getPluginManager().enablePlugin(plugin);
	}

	/** Takes lines until "stop" or the end of input, then disables the plugin. */
	public void run(BufferedReader in) throws Exception {
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				handle(line.trim());
			} catch (Exception ex) {
				out.println("error: " + ex);
			}
		}
		server.getPluginManager().disablePlugin(plugin);
	}

	private void handle(String line) throws Exception {
		if (line.isEmpty()) return;
		if (line.startsWith("/")) {
			command(console, line);
			return;
		}
		String[] w = line.split(" +");
		switch (w[0]) {
		case "join":
			server.join(new Player(w[1], w.length > 2 && w[2].equals("op"), new Location(world("0"), 0, 0, 0), out));
			break;
		case "move":
			Player p = player(w[1]);
			World to = w.length > 5 ? world(w[5]) : p.getLocation().getWorld();
			p.teleport(new Location(to, Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
			server.getPluginManager().callEvent(new PlayerMoveEvent(p));
			break;
		case "sneak":
			player(w[1]).setSneaking(w[2].equals("on"));
			break;
		case "sign":
			block(w, 1).setType("sign", line.split(" +", 6)[5].split("\\|", -1));
			break;
		case "block":
			block(w, 1).setType(w[5]);
			break;
		case "click":
			Action action = w.length > 6 && w[6].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
			server.getPluginManager().callEvent(new PlayerInteractEvent(player(w[1]), action, block(w, 2)));
			break;
		case "break":
			BlockBreakEvent event = new BlockBreakEvent(block(w, 2), player(w[1]));
			server.getPluginManager().callEvent(event);
			// As in Bukkit, only an uncancelled break removes the block, though here it always
			// becomes air.
			if (!event.isCancelled()) event.getBlock().setType("air");
			break;
		case "look":
			Block b = block(w, 1);
			BlockState state = b.getState();
			if (state instanceof Sign) {
				Sign s = (Sign) state;
				out.println(b.getType() + ": " + s.getLine(0) + "|" + s.getLine(1) + "|" + s.getLine(2) + "|" + s.getLine(3));
			} else {
				out.println(b.getType());
			}
			break;
		case "where":
			Location l = player(w[1]).getLocation();
			out.println(w[1] + ": " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ());
			break;
		case "reload":
			server.getPluginManager().disablePlugin(plugin);
			load();
			break;
		default:
			if (w.length > 1 && w[1].startsWith("/")) {
				command(player(w[0]), line.substring(w[0].length()).trim());
			} else {
				out.println("unknown line: " + line);
			}
		}
	}

	/** Runs "/label args" as the sender, as a server does; false from the plugin gets the usage. */
	private void command(CommandSender sender, String text) {
		String[] w = text.substring(1).split(" +");
		Command cmd = commands.get(w[0].toLowerCase());
		if (cmd == null) {
			sender.sendMessage("Unknown command.");
		} else if (!plugin.onCommand(sender, cmd, w[0], Arrays.copyOfRange(w, 1, w.length))) {
			// A false result sends plugin.yml's usage, with <command> replaced by the typed label.
			sender.sendMessage(cmd.getUsage().replace("<command>", w[0]));
		}
	}

	private World world(String index) {
		return server.getWorlds().get(Integer.parseInt(index));
	}

	/** The block at the world index and coordinates that start at w[i]. */
	private Block block(String[] w, int i) {
		return world(w[i]).getBlockAt(Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]), Integer.parseInt(w[i + 3]));
	}

	private Player player(String name) {
		Player p = server.getPlayer(name);
		if (p == null) throw new IllegalArgumentException("no player called " + name);
		return p;
	}
}
