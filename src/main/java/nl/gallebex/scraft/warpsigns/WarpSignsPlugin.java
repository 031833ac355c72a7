/*
 * Keeps a set of named regions and a set of signs linked to them. It loads both from warpsigns.ini
 * when the plugin is enabled and writes them back on disable or on /ws save. The /warpsigns
 * command creates and edits regions: world, bounds, spawn, player cap and name. The inner listener
 * turns a marked sign into a warp sign when a sneaking player with the warpsigns permission clicks
 * it. A normal click on a registered sign teleports the player to the region's spawn unless the
 * region is full. Each player move recounts the players in every region and redraws every sign.
 * Worlds are stored as indexes into the server's world list, so saved ids only match while that
 * list keeps the same order.
 */
package nl.gallebex.scraft.warpsigns;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin owns one WarpSignsObject, and the command handler and the inner listener classes both
 * read and change it through the obj field.
 */
public class WarpSignsPlugin extends JavaPlugin implements Serializable {

	/**
	 * Set in onEnable; the command handler and the listener handlers dereference it without a null
	 * check.
	 */
	private WarpSignsObject obj;
	/**
	 * A relative name, so FileReader and FileWriter resolve it against the server process's
	 * working directory.
	 */
	private final static String FILENAME = "warpsigns.ini";
	
	public void onEnable() {
		
		this.getLogger().info("WarpSigns plugin has been enabled! Type /warpsigns for help.");
		
		// The listener is an inner class, so its handlers reach this plugin's obj field.
		this.getServer().getPluginManager().registerEvents(new WarpSignsListener(), this);

		obj = new WarpSignsObject();
		// Load has to run first: cleanup then drops any loaded sign whose block is no longer a
		// sign.
		obj.load(FILENAME);
		obj.cleanup();
	}
	
	public void onDisable() {
		this.getLogger().info("WarpSigns plugin has been disabled.");
		// Changes made since the last /ws save are written to disk only here.
		obj.save(FILENAME);
	}
	
	/**
	 * Returns true for any warpsigns call, even a bad one, because the help list is printed below.
	 * Returns false only for other command names, which lets the server report them.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (cmd.getName().equalsIgnoreCase("warpsigns")) {
			// Set only when there are no arguments or the subcommand is unknown; a known
			// subcommand with the wrong argument count prints its own usage line instead.
			boolean invalid = false;
			if (args.length == 0) {
				invalid = true;
			} else if ("add".equals(args[0])) {
				if (args.length != 2) {
					sender.sendMessage(ChatColor.RED + "/ws add <name>");
				} else {
					if (obj.containsRegion(args[1]) == false) {
						// A new region gets cap -1, which means no limit. The constructor sets
						// world 0 and all-zero bounds and spawn.
						obj.regions.add(new Region(args[1], -1));
						sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Region added.");
					} else {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] A region with that name already exists.");
					}
				}
			} else if ("remove".equals(args[0])) {
				if (args.length != 2) {
					sender.sendMessage(ChatColor.RED + "/ws remove <name>");
				} else {
					if (obj.removeRegion(args[1])) {
						sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Region removed.");
					} else {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that region.");
					}
				}
			} else if ("world".equals(args[0])){
				if (args.length != 3) {
					sender.sendMessage(ChatColor.RED + "/ws world <name> <world>");
				} else {
					try {
						// The world is given as an index into the server's world list, so 0 is the
						// first world the server loaded.
						int wid = Integer.parseInt(args[2]);
						// An index outside the world list means there is no such world
						World w = (wid >= 0 && wid < getServer().getWorlds().size()) ? getServer().getWorlds().get(wid) : null;
						Region r = obj.findRegion(args[1]);
						if (r == null) {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that region.");
						} else if (w == null) {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that world.");
						} else {
							r.setWorld(wid);
							sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Changed the world of this region.");
						}
					} catch (NumberFormatException ex) {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] NumberFormat Exception.");
					}
				}
			} else if ("bounds".equals(args[0])) {
				if (args.length != 6) {
					sender.sendMessage(ChatColor.RED + "/ws bounds <name> <x1> <z1> <x2> <z2>");
				} else {
					try {
						int x1 = Integer.parseInt(args[2]);
						int z1 = Integer.parseInt(args[3]);
						int x2 = Integer.parseInt(args[4]);
						int z2 = Integer.parseInt(args[5]);
						Region r = obj.findRegion(args[1]);
						if (r == null) {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that region.");
						} else {
							// setBounds sorts the corners, so "bounds r 10 5 -3 20" stores (-3,5)
							// to (10,20).
							r.setBounds(x1, z1, x2, z2);
							sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Changed the bounds of this region.");
						}
					} catch (NumberFormatException ex) {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] NumberFormat Exception.");
					}
				}
			} else if ("spawn".equals(args[0])) {
				if (args.length != 5) {
					sender.sendMessage(ChatColor.RED + "/ws spawn <name> <x> <y> <z>");
				} else {
					try {
						int x = Integer.parseInt(args[2]);
						int y = Integer.parseInt(args[3]);
						int z = Integer.parseInt(args[4]);
						Region r = obj.findRegion(args[1]);
						if (r == null) {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that region.");
						} else {
							r.setSpawn(x, y, z);
							sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Changed the spawn of this region.");
						}
					} catch (NumberFormatException ex) {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] NumberFormat Exception.");
					}
				}
			} else if ("max".equals(args[0])) {
				if (args.length != 3) {
					sender.sendMessage(ChatColor.RED + "/ws max <name> <maxplayers>");
				} else {
					try {
						int n = Integer.parseInt(args[2]);
						Region r = obj.findRegion(args[1]);
						if (r == null) {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that region.");
						} else {
							// Zero or a negative number removes the cap, because isFull and
							// maxplayers() treat only positive values as a limit.
							r.setMaxPlayers(n);
							sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Changed the maximum player count of this region.");
						}
					} catch (NumberFormatException ex) {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] NumberFormat Exception.");
					}
				}
			} else if ("name".equals(args[0])) {
				if (args.length != 3) {
					sender.sendMessage(ChatColor.RED + "/ws name <name> <newname>");
				} else {
					Region r = obj.findRegion(args[1]);
					if (r == null) {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that region.");
					} else {
						String newname = args[2];
						// The rename is allowed when no region has the new name (compared
						// case-insensitively) or when only the case changes. For example, "Arena"
						// to "ARENA" passes through the second test.
						if (obj.containsRegion(newname) == false || args[1].equalsIgnoreCase(newname)) {
							r.setName(newname);
							sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Changed the name of this region.");
						} else {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] A region with that name already exists.");
						}
					}
				}
			} else if ("save".equals(args[0])) {
				if (obj.save(FILENAME)) {
					sender.sendMessage(ChatColor.AQUA + "[WarpSigns] Saved.");
				} else {
					sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't save.");
				}
			} else if ("list".equals(args[0])) {
				for (Region r : obj.regions) {
					sender.sendMessage(r.string(true));
				}			
			} else if ("cleanup".equals(args[0])) {
				// cleanup returns how many signs it dropped, so 0 means every stored sign still
				// exists.
				int num = obj.cleanup();
				if (num == 0) {
					sender.sendMessage(ChatColor.AQUA + "[WarpSigns] All signs were registered correctly!");
				} else {
					sender.sendMessage(ChatColor.AQUA + "[WarpSigns] Removed " + num + " WarpSigns that were placed incorrectly.");
				}
			} else if ("here".equals(args[0])) {
				if (sender instanceof Player) {
					if (args.length == 2) {
						Region r = obj.findRegion(args[1]);
						Player p = (Player) sender;
						if (r != null) {
							// The casts truncate toward zero, so a player at x = -3.7 sets a spawn
							// x of -3.
							r.setSpawn((int) p.getLocation().getX(),(int) p.getLocation().getY(),(int) p.getLocation().getZ());
							r.setWorld(getServer().getWorlds().indexOf(p.getLocation().getWorld()));
							sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Successfully updated this regions world and spawn to your current coordinates.");
						} else {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] Region not found.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "/ws here <name>");
					}
				} else {
					sender.sendMessage("You can only do this if you are a player.");
				}
			} else if ("goto".equals(args[0])) {
				if (sender instanceof Player) {
					if (args.length == 2) {
						Region r = obj.findRegion(args[1]);
						Player p = (Player) sender;
						if (r != null) {
							// This teleports without checking isFull, unlike a click on a sign.
							r.movePlayer(p);
							sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Successfully teleported you to that region.");
						} else {
							sender.sendMessage(ChatColor.RED + "[WarpSigns] Region not found.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "/ws goto <name>");
					}
				} else {
					sender.sendMessage("You can only do this if you are a player.");
				}
			} else if ("region".equals(args[0])) {
				if (args.length == 2) {
					Region r = obj.findRegion(args[1]);
					if (r != null) {
						sender.sendMessage(ChatColor.BLUE.toString()+ChatColor.BOLD+r.getName());
						sender.sendMessage(ChatColor.RESET+"in world "+ChatColor.BOLD+r.getWorld().getName());
						sender.sendMessage("bounds: "+r.bounds());
						sender.sendMessage("spawn: "+r.spawn());
						// The count comes from the last Region.update, which runs on player
						// movement.
						sender.sendMessage("players: "+r.getPlayerCount()+"/"+r.maxplayers());
					} else {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] Region not found.");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "/ws region <name>");
				}
			} else if ("full".equals(args[0])) {
				if (args.length != 2) {
					sender.sendMessage(ChatColor.RED + "/ws full <name>");
				} else {
					// Bounds of plus and minus one million blocks on x and z stand for the whole
					// world.
					int x1 = -1000000;
					int z1 = -1000000;
					int x2 = 1000000;
					int z2 = 1000000;
					Region r = obj.findRegion(args[1]);
					if (r == null) {
						sender.sendMessage(ChatColor.RED + "[WarpSigns] Couldn't find that region.");
					} else {
						r.setBounds(x1, z1, x2, z2);
						sender.sendMessage(ChatColor.GREEN + "[WarpSigns] Changed the bounds of this region to the entire world.");
					}
				}
			} else {
				invalid = true;
			}
			
			if (invalid) {
				sender.sendMessage(ChatColor.AQUA + "/ws list");
				sender.sendMessage(ChatColor.AQUA + "/ws add <name>");
				sender.sendMessage(ChatColor.AQUA + "/ws remove <name>");
				sender.sendMessage(ChatColor.AQUA + "/ws region <name>");
				sender.sendMessage(ChatColor.AQUA + "/ws goto <name>");
				sender.sendMessage(ChatColor.AQUA + "/ws world <name> <world>");
				sender.sendMessage(ChatColor.AQUA + "/ws bounds <name> <x1> <z1> <x2> <z2>");
				sender.sendMessage(ChatColor.AQUA + "/ws full <name>");
				sender.sendMessage(ChatColor.AQUA + "/ws spawn <name> <x> <y> <z>");
				sender.sendMessage(ChatColor.AQUA + "/ws here <name>");
				sender.sendMessage(ChatColor.AQUA + "/ws name <name> <newname>");
				sender.sendMessage(ChatColor.AQUA + "/ws max <name> <maxplayers>");
				sender.sendMessage(ChatColor.AQUA + "/ws save");
				sender.sendMessage(ChatColor.AQUA + "/ws cleanup");
			}
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Neither Region nor WarpSign overrides equals or hashCode, so both sets compare by object
	 * identity. Duplicates are kept out by the containsRegion and containsSign checks that run
	 * before each add.
	 */
	class WarpSignsObject implements Serializable {
		
		public HashSet<WarpSign> signs;
		public HashSet<Region> regions;
		
		public WarpSignsObject() {
			signs = new HashSet<WarpSign>();
			regions = new HashSet<Region>();
			
		}

		public final static long serialVersionUID = 8265153892923272537L;
		/**
		 * Writes a [Signs] section of "world:x,y,z = region" lines. After it, each region gets a
		 * blank line and a block of World, Bounds, Spawn and Max lines in that fixed order, for
		 * example "[Arena]", "World = 0", "Bounds = -3,5,10,20". load reads these lines back by
		 * position. Any exception prints a stack trace and returns false.
		 */
		public boolean save(String filename) {
			try {
				BufferedWriter wr = new BufferedWriter(new FileWriter(filename));

				wr.write("[Signs]"); wr.newLine();
				for (WarpSign ws : signs) {
					wr.write(ws.getCoords() + " = " + ws.getRegion().getName());
					wr.newLine();
				}
				
				for (Region r : regions) {
					// This blank line also ends the Signs section for load, which stops reading
					// sign lines at the first empty line.
					wr.newLine();
					wr.write("[" + r.getName() + "]"); wr.newLine();
					wr.write("World = " + r.getWorldId()); wr.newLine();
					wr.write("Bounds = " + r.bounds2()); wr.newLine();
					wr.write("Spawn = " + r.spawn2()); wr.newLine();
					wr.write("Max = " + r.getMaxPlayers()); wr.newLine();
				}
				
				wr.close();
				Bukkit.getLogger().info("Saved successfully.");
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Both sets are cleared first, so if the file cannot be opened the exception is printed
		 * and the plugin starts with no regions or signs.
		 */
		public void load(String filename) {
			signs.clear();
			regions.clear();
			try {
				BufferedReader in = new BufferedReader(new FileReader(filename));
				
				String line; String section;
				HashSet<String> si = new HashSet<String>();
				
				while ((line = in.readLine()) != null) {
					// Only section headers start a step of the outer loop; any other line between
					// sections is skipped.
					if (line.isEmpty() || line.charAt(0) != '[')
						continue;
					
					// Drops the first and last characters, so "[Arena]" gives "Arena".
					section = line.substring(1, line.length()-1);
					if (section.equals("Signs")) {
						// Sign lines are only collected here, because the region sections come
						// later in the file and each sign needs its region to exist before it can
						// be linked.
						while ((line = in.readLine()) != null) {
							if (line.isEmpty()) break;
							si.add(line);
						}
					} else {
						String regname = section;
						// The next four lines are read by position. Cutting at indexOf('=') + 2
						// skips the equals sign and the space after it, so "World = 0" yields "0".
						String w = in.readLine(); w = w.substring(w.indexOf('=') + 2);
						String b = in.readLine(); b = b.substring(b.indexOf('=') + 2);
						String sp = in.readLine();sp = sp.substring(sp.indexOf('=') + 2);
						String mx = in.readLine(); mx = mx.substring(mx.indexOf('=') + 2);
						// If any number in the block fails to parse, the whole region is skipped
						// and the loop moves on to the next header.
						try {
							int wid = Integer.parseInt(w);
							int mxp = Integer.parseInt(mx);
							String bs[] = b.split(",");
							String spw[] = sp.split(",");
							Region r = new Region();
							r.setName(regname);
							r.setWorld(wid);
							r.setBounds(
									Integer.parseInt(bs[0]),
									Integer.parseInt(bs[1]),
									Integer.parseInt(bs[2]),
									Integer.parseInt(bs[3]));
							r.setSpawn(
									Integer.parseInt(spw[0]),
									Integer.parseInt(spw[1]),
									Integer.parseInt(spw[2]));
							r.setMaxPlayers(mxp);
							
							regions.add(r);
						} catch (Exception ex) {
							continue;
						}
					}
				}
				
				in.close();
				// Sign lines look like "world:x,y,z = region"
				for (String s : si) {
					String spl[] = s.split(" = ");
					// Splitting on either a colon or a comma turns "0:12,64,-8" into world 0 and
					// x, y, z of 12, 64 and -8.
					String coords[] = spl[0].split("(:|,)");
					try {
						int wid = Integer.parseInt(coords[0]);
						int x = Integer.parseInt(coords[1]);
						int y = Integer.parseInt(coords[2]);
						int z = Integer.parseInt(coords[3]);
						// The region lookup ignores case; a sign whose region was not loaded is
						// dropped.
						Region r = findRegion(spl[1]);
						if (r == null) continue;
						WarpSign ws = new WarpSign();
						ws.setLocation(wid, x, y, z);
						ws.setRegion(r);
						signs.add(ws);
					} catch (Exception ex) {
						continue;
					}
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Dead signs are gathered into a separate set and removed afterwards, so the signs set is
		 * not changed while it is being iterated.
		 */
		public int cleanup() {
			HashSet<WarpSign> toRemove = new HashSet<WarpSign>();
			for (WarpSign ws : signs) {
				if (!ws.exists()) {
					toRemove.add(ws);
				}
			}
			
			if (toRemove.size() > 0)
			{
				Bukkit.getLogger().info("Cleaned up " + toRemove.size() + " signs that didn't exist any more.");
			}
			
			signs.removeAll(toRemove);
			return toRemove.size();
		}
		
		/**
		 * getSign throws NullPointerException when the stored block is no longer a sign, and those
		 * entries are skipped. The method returns right after the removal, so iteration never
		 * continues over the changed set.
		 */
		public boolean removeSign(Sign s) {
			for (WarpSign ws : signs) {
				try {
					if (ws.getSign().equals(s)) {
						signs.remove(ws);
						return true;
					}
				} catch (NullPointerException ex) {
					continue;
				}
			}
			return false;
		}
		
		/**
		 * Matches by comparing block states with equals; entries whose block is no longer a sign
		 * are skipped the same way as in removeSign.
		 */
		public WarpSign findSign(Sign s) {
			for (WarpSign ws : signs) {
				try {
					if (ws.getSign().equals(s)) {
						return ws;
					}
				} catch (NullPointerException ex) {
					continue;
				}
			}
			return null;
		}
		
		/**
		 * Regions are recounted before the signs are redrawn, so each sign shows the fresh player
		 * count.
		 */
		public void update() {
			for (Region r : regions) {
				r.update();
			}
			
			for (WarpSign ws : signs) {
				ws.update();
			}
		}
		
		/**
		 * Matches by coordinates and world index, not by block state, so it works for a sign that
		 * was just clicked or broken.
		 */
		public boolean containsSign(Sign s) {
			for (WarpSign ws : signs) {
				if (ws.isLocation(s.getX(), s.getY(), s.getZ(), Bukkit.getServer().getWorlds().indexOf(s.getWorld()))) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Names match case-insensitively, and the first match in the set's iteration order is
		 * returned.
		 */
		public Region findRegion(String regname) {
			for (Region r : regions) {
				if (r.name.equalsIgnoreCase(regname)) {
					return r;
				}
			}
			return null;
		}
		
		public boolean containsRegion(String regname) {
			if (findRegion(regname) != null) return true;
			return false;
		}
		
		
		public boolean removeRegion(String regname) {
			Region r = findRegion(regname);
			if (r == null) { return false; }
			
			HashSet<WarpSign> toRemove = new HashSet<WarpSign>();
			for (WarpSign s : signs) {
				if (s.getRegion().equals(r)) {
					try {
						Sign si = s.getSign();
						si.setLine(0, "!!WarpSign!!");
						si.setLine(1, s.getRegion().getName());
						si.setLine(2, "");
						si.setLine(3, "");
						si.update();
						
						toRemove.add(s);
					} catch (NullPointerException ex) {
					}
				}
			}
			
			signs.removeAll(toRemove);
			regions.remove(r);
			return true;
		}
		
	}
	
	class Region implements Serializable {
		private int world;
		private int x1, z1, x2, z2;
		private int xspawn, yspawn, zspawn;
		private String name;
		private int maxplayers;
		/**
		 * Recomputed from scratch by update; between updates it holds the count from the last
		 * player movement.
		 */
		private int numPlayers = 0;

		/**
		 * Text shown by /ws region: the cap as a number, or "infinite" when it is not positive.
		 */
		public String maxplayers() {
			if (maxplayers > 0) {
				return maxplayers+"";
			} else {
				return "infinite";
			}
		}
		
		public String spawn() {
			return "("+xspawn+","+yspawn+","+zspawn+")";
		}
		
		/**
		 * The comma-only forms spawn2 and bounds2 are the file format that load splits on commas.
		 */
		public String spawn2() {
			return xspawn+","+yspawn+","+zspawn;
		}
		
		public String bounds() {
			return "("+x1+","+z1+") to ("+x2+","+z2+")";
		}
		
		public String bounds2() {
			return x1+","+z1+","+x2+","+z2;
		}
		
		public Region() {
			// The placeholder name and cap are overwritten by load right after construction.
			this("null", -1);
		}
		
		public final static long serialVersionUID = -9203895410548231297L;
		
		public Region(String name, int maxplayers) {
			this.name = name;
			setBounds(0, 0, 0, 0);
			setWorld(0);
			setSpawn(0, 0, 0);
			this.maxplayers = maxplayers;
		}
		
		public void movePlayer(Player p) {
			// Adding 0.5 to x and z puts the player in the middle of the spawn block instead of on
			// its corner.
			p.teleport(new Location(getWorld(), xspawn + 0.5, yspawn, zspawn + 0.5));
		}
		
		/**
		 * Counts online players in the same world, compared by reference, whose block coordinates
		 * fall inside the bounds inclusively. For example, with bounds (-3,5) to (10,20), a player
		 * at block x 10, z 5 is counted.
		 */
		public void update() {
			numPlayers = 0;
			for (Player p : Bukkit.getServer().getOnlinePlayers()) {
				Location loc = p.getLocation();
				if (loc.getWorld() == getWorld()) {
					if (loc.getBlockX() >= x1 && loc.getBlockZ() >= z1) {
						if (loc.getBlockX() <= x2 && loc.getBlockZ() <= z2) {
							numPlayers++;
						}
					}
				}
			}
		}
		
		/**
		 * Sorting the corners keeps x1 <= x2 and z1 <= z2, which the inclusive comparisons in
		 * update depend on.
		 */
		public void setBounds(int x1, int z1, int x2, int z2) {
			this.x1 = Math.min(x1, x2);
			this.z1 = Math.min(z1, z2);
			this.x2 = Math.max(x1, x2);
			this.z2 = Math.max(z1, z2);
		}
		
		public void setWorld(int world) {
			this.world = world;
		}
		
		public World getWorld() {
			// The index is looked up in the server's world list on every call; nothing holds a
			// World reference.
			return Bukkit.getServer().getWorlds().get(world);
		}
		
		public int getWorldId() {
			return world;
		}
		
		public void setSpawn(int x, int y, int z) {
			xspawn = x; yspawn = y; zspawn = z;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public void setMaxPlayers(int num) {
			this.maxplayers = num;
		}
		
		public String getName() { return name; }
		
		public int getPlayerCount() { return numPlayers; }
		public int getMaxPlayers() { return maxplayers; }
		
		@Override
		public String toString() {
			return name;
		}
		
		public String string (boolean markup) {
			if (markup) return ChatColor.BOLD + name + ChatColor.RESET + " in world " + getWorld().getName();
			return name+" in world"+getWorld().getName();
		}
		
		/**
		 * Full once the count reaches a positive cap. For example, a cap of 4 with 4 players is
		 * full, while a cap of 0 or -1 is never full.
		 */
		public boolean isFull() {
			if ((numPlayers >= maxplayers) && (maxplayers > 0)) return true;
			return false;
		}
	}
	
	/**
	 * Stores the sign as coordinates plus a world index instead of a block reference, so it can be
	 * written to the file and looked up again later.
	 */
	class WarpSign implements Serializable {
		private int signx, signy, signz, world;
		private Region to;
		
		public final static long serialVersionUID = -3561906672460815298L;
		public WarpSign(Sign s, Region to) {
			this.signx = s.getX();
			this.signy = s.getY();
			this.signz = s.getZ();
			this.world = Bukkit.getServer().getWorlds().indexOf(s.getWorld());
			this.to = to;
			
			// The sign is redrawn right away, which needs the region to be non-null.
			update();
		}
		
		public void setRegion(Region r) {
			to = r;
		}
		
		/**
		 * Used by load, which fills in the location and region afterwards with setLocation and
		 * setRegion.
		 */
		public WarpSign() {
			this.world = 0;
			this.signx = 0;
			this.signy = 0;
			this.signz = 0;
			this.to = null;
		}

		public void setLocation(int wid, int x, int y, int z) {
			world = wid;
			signx = x;
			signy = y;
			signz = z;
		}
		
		public Region getRegion() {
			return to;
		}
		
		public String getCoords() {
			// The "world:x,y,z" form that load splits on colons and commas.
			return world+":"+signx+","+signy+","+signz;
		}
		
		/**
		 * A NullPointerException is the signal that the stored block is not a sign, and the
		 * callers catch it to skip such entries.
		 */
		public Sign getSign() throws NullPointerException {
			Block b = Bukkit.getServer().getWorlds().get(world).getBlockAt(signx, signy, signz);
			BlockState s = b.getState();
			if (s != null && s instanceof Sign)
				return (Sign) s;
			throw new NullPointerException("Couldn't find sign at ("+signx+","+signy+","+signz+")");
		}
		
		public void update() {
			ChatColor col = ChatColor.DARK_GREEN;
			if (to.isFull())
				col = ChatColor.RED;
			try {
				Sign sign = getSign();
				sign.setLine(0, "");
				sign.setLine(3, "");
				sign.setLine(1, col + ChatColor.BOLD.toString() + to.getName());
				if (to.getMaxPlayers() > 0) {
					sign.setLine(2, to.getPlayerCount() + "/" + to.getMaxPlayers());
				} else {
					sign.setLine(2, to.getPlayerCount() + " players");
				}
				sign.update();
			} catch (NullPointerException ex) {
				return;
			}
		}
		
		public boolean isLocation(int x, int y, int z, int world) {
			if (signx == x) {
				if (signy == y) {
					if (signz == z) {
						if (this.world == world) {
							return true;
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * True only when the block is not empty and its state is a sign.
		 */
		public boolean exists() {
			World w = Bukkit.getServer().getWorlds().get(world);
			Block b = w.getBlockAt(signx, signy, signz);
			if (b.isEmpty()) return false;
			BlockState s = b.getState();
			if (s instanceof Sign) return true;
			return false;
		}
	}
	
	
	class WarpSignsListener implements Listener {
		@EventHandler
		public void playerInteracted(PlayerInteractEvent e) {
			if (e.getClickedBlock() != null) {
				BlockState bs = e.getClickedBlock().getState();
				if ((bs != null) && (bs instanceof Sign)) {
					Sign s = (Sign) bs;

					if (e.getPlayer().isSneaking()) {
						if (!e.getPlayer().hasPermission("warpsigns"))
							return;

						if (s.getLine(0).equalsIgnoreCase("!!warpsign!!")) {
							// Already-registered signs are skipped, so clicking them again does
							// not add a duplicate to the identity-based set.
							if (obj.containsSign(s) == false) {
								String regname = s.getLine(1);
								Region reg = obj.findRegion(regname);
								if (reg == null) {
									e.getPlayer().sendMessage(ChatColor.RED + "[WarpSigns] No region called '" + regname + "' found.");
								} else {
									WarpSign ws = new WarpSign(s, reg);
									obj.signs.add(ws);
									// Refreshes every region and sign so the new sign shows its
									// count at once.
									obj.update();
									e.getPlayer().sendMessage(ChatColor.AQUA + "[WarpSigns] Sign compiled successfully.");
								}
							}
						}
					} else {
						// Of the actions that carry a clicked block, left clicks are ignored and
						// never teleport.
						if (e.getAction().equals(Action.LEFT_CLICK_BLOCK))
							return;
						if (obj.containsSign(s)) {
							Region r = obj.findSign(s).getRegion();
							if (r.isFull()) {
								e.getPlayer().sendMessage(ChatColor.RED + "[WarpSigns] You can't teleport to this place, because it is full!");
							} else {
								r.movePlayer(e.getPlayer());
							}
						}
					}
				}
			}
		}
		@EventHandler
		public void playerMoved(PlayerMoveEvent e) {
			// Every movement event recounts all regions and redraws all signs, which is what keeps
			// counts, full status and sign colours current.
			obj.update();
		}
		
		@EventHandler
		public void blockBroken(BlockBreakEvent e) {
			// Breaking a sign unregisters it for a player with the permission. For anyone else,
			// breaking a registered sign is cancelled, while unregistered signs break normally.
			if (e.getBlock().getState() instanceof Sign) {
				Sign s = (Sign) e.getBlock().getState();
				if (e.getPlayer().hasPermission("warpsigns")) {
					if (obj.removeSign(s)) {
						e.getPlayer().sendMessage(ChatColor.AQUA + "[WarpSigns] Successfully removed a WarpSign.");
					}
				} else if (obj.containsSign(s)) {
					e.setCancelled(true);
				}
			}
		}
	}


}
