/*
 * Drives the WarpSigns plugin end to end. Each test feeds ConsoleServer a script of commands and
 * player actions, captures everything it prints, and checks that text or the saved warpsigns.ini.
 * run returns only after the plugin is disabled, and several tests then read the file to see what
 * was written. The constants are shared setup scripts that tests put in front of further lines.
 */
package nl.gallebex.scraft.warpsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.junit.Before;
import org.junit.Test;

import standin.ConsoleServer;

/**
 * Each test starts the stand-in server, which loads the plugin through plugin.yml, types lines at
 * its console and reads what comes back. Tests run in target/, where warpsigns.ini is written.
 */
public class WarpSignsPluginTest {

	/**
	 * A relative path, so it resolves against the working directory the plugin writes to. Deleting
	 * it before each test means no test sees regions saved by another.
	 */
	private static final Path INI = Paths.get("warpsigns.ini");
	/**
	 * World index 0, then x, y, z, the form the script lines sign, click, look and block take. x
	 * 20 and z 20 lie outside lobby's bounds.
	 */
	private static final String SIGN = "0 20 64 20";
	// lobby lies away from 0 0 0, where players join
	private static final String LOBBY = "/ws add lobby\n/ws bounds lobby 100 100 110 110\n/ws spawn lobby 105 64 105\n";
	// an op registers a warp sign to lobby at SIGN
	private static final String SIGNED = LOBBY + "join admin op\nsneak admin on\nsign " + SIGN + " !!WarpSign!!|lobby\nclick admin " + SIGN + "\nsneak admin off\n";

	@Before
	public void noSavedFile() throws Exception {
		Files.deleteIfExists(INI);
	}

	private static String run(String... lines) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Lines are joined with newlines, so an argument that already holds newlines, such as
		// SIGNED, becomes several script lines. UTF-8 on both ends keeps the § colour prefix
		// intact for the assertions.
		new ConsoleServer(new PrintStream(buf, true, "UTF-8")).run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return buf.toString("UTF-8");
	}

	private static int count(String out, String text) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts. Splitting
		// "ab ab" on "ab" gives three pieces, hence 2.
		return out.split(Pattern.quote(text), -1).length - 1;
	}

	/** What "look" prints for the lobby sign. */
	private static String sign(ChatColor colour, String players) {
		return "sign: |" + colour + ChatColor.BOLD + "lobby|" + players + "|";
	}

	/**
	 * World = 1 picks world_nether by index. The sign at 1,2,3 in world 0 is air, so the plugin
	 * drops it and it is not written back.
	 */
	@Test
	public void enableLoadsAndDropsGoneSignsDisableSaves() throws Exception {
		Files.write(INI, List.of("[Signs]", "0:1,2,3 = lobby", "", "[lobby]", "World = 1", "Bounds = 0,0,10,10", "Spawn = 5,64,5", "Max = 3"));
		String out = run("/ws region lobby");
		assertTrue(out.contains("in world " + ChatColor.BOLD + "world_nether"));
		assertTrue(out.contains("players: 0/3"));
		String saved = Files.readString(INI);
		assertTrue(saved.contains("[lobby]\nWorld = 1\nBounds = 0,0,10,10\nSpawn = 5,64,5\nMax = 3"));
		assertFalse(saved.contains("0:1,2,3"));
	}

	/**
	 * Both the bare command and an unknown sub-command print help. Together they give 28 lines,
	 * and each help names /ws cleanup once.
	 */
	@Test
	public void helpForNoOrAnUnknownSubCommand() throws Exception {
		String out = run("/ws", "/warpsigns frob");
		assertEquals(28, out.lines().count());
		assertEquals(2, count(out, ChatColor.AQUA + "/ws cleanup"));
	}

	/**
	 * LOBBY is refused, so names clash regardless of case. A new region defaults to world 0, zero
	 * bounds and spawn, and Max -1.
	 */
	@Test
	public void addMakesAnUnlimitedRegionAndRefusesANameInUse() throws Exception {
		String out = run("/ws add lobby", "/ws add LOBBY");
		assertTrue(out.contains("Region added."));
		assertTrue(out.contains("A region with that name already exists."));
		assertTrue(Files.readString(INI).endsWith("\n[lobby]\nWorld = 0\nBounds = 0,0,0,0\nSpawn = 0,0,0\nMax = -1\n"));
	}

	/**
	 * After removal the sign shows its registration text again, so re-adding lobby and clicking it
	 * compiles a second time. The second remove finds nothing.
	 */
	@Test
	public void removeRewritesItsSignsSoTheyCanBeRegisteredAgain() throws Exception {
		String out = run(SIGNED + "/ws remove lobby", "look " + SIGN, "/ws remove lobby", LOBBY + "sneak admin on", "click admin " + SIGN);
		assertTrue(out.contains("Region removed."));
		assertTrue(out.contains("sign: !!WarpSign!!|lobby||"));
		assertTrue(out.contains("Couldn't find that region."));
		assertEquals(2, count(out, "Sign compiled successfully."));
	}

	/**
	 * Index 2 is world_the_end. Index 3 is past the three worlds.
	 */
	@Test
	public void worldIsAnIndexIntoTheServersWorlds() throws Exception {
		String out = run("/ws add lobby", "/ws world lobby 2", "/ws region lobby", "/ws world lobby 3", "/ws world nope 1", "/ws world lobby x");
		assertTrue(out.contains("in world " + ChatColor.BOLD + "world_the_end"));
		assertTrue(out.contains("Couldn't find that world."));
		assertTrue(out.contains("Couldn't find that region."));
		assertTrue(out.contains("NumberFormat Exception."));
	}

	/**
	 * Corners 10 5 and -3 8 become the minimum (-3,5) and the maximum (10,8).
	 */
	@Test
	public void boundsCornersAreNormalised() throws Exception {
		assertTrue(run("/ws add lobby", "/ws bounds lobby 10 5 -3 8", "/ws region lobby").contains("bounds: (-3,5) to (10,8)"));
	}

	@Test
	public void fullCoversTheWholeWorld() throws Exception {
		assertTrue(run("/ws add lobby", "/ws full lobby", "/ws region lobby").contains("bounds: (-1000000,-1000000) to (1000000,1000000)"));
	}

	@Test
	public void spawnIsSet() throws Exception {
		assertTrue(run("/ws add lobby", "/ws spawn lobby 1 2 3", "/ws region lobby").contains("spawn: (1,2,3)"));
	}

	@Test
	public void hereTakesThePlayersPlaceAndWorld() throws Exception {
		// The fifth number is world index 1, so the region's world becomes world_nether.
		String out = run("/ws add lobby", "join steve", "move steve 7 70 -3 1", "steve /ws here lobby", "/ws region lobby");
		assertTrue(out.contains("in world " + ChatColor.BOLD + "world_nether"));
		assertTrue(out.contains("spawn: (7,70,-3)"));
	}

	/**
	 * Spawn 105 64 105 lands at 105.5 64.0 105.5: x and z are centred in the block, y is not.
	 */
	@Test
	public void gotoLandsInTheMiddleOfTheSpawnBlockForPlayersOnly() throws Exception {
		String out = run(LOBBY + "join steve", "steve /ws goto lobby", "where steve", "/ws goto lobby");
		assertTrue(out.contains("steve: world 105.5 64.0 105.5"));
		assertTrue(out.contains("[console] You can only do this if you are a player."));
	}

	@Test
	public void renameAllowsAChangeOfCaseButNotANameInUse() throws Exception {
		String out = run("/ws add lobby", "/ws add arena", "/ws name lobby Lobby", "/ws name Lobby arena", "/ws list");
		assertTrue(out.contains(ChatColor.BOLD + "Lobby" + ChatColor.RESET + " in world"));
		assertTrue(out.contains("A region with that name already exists."));
	}

	/**
	 * Max 0 removes the limit. With steve inside the bounds, the sign shows "1 players" in green
	 * instead of a count against a maximum.
	 */
	@Test
	public void maxOfZeroOrLessMeansNoLimit() throws Exception {
		String out = run(SIGNED + "/ws max lobby 5", "/ws region lobby", "/ws max lobby 0", "join steve", "move steve 105 64 105", "look " + SIGN);
		assertTrue(out.contains("players: 0/5"));
		assertTrue(out.contains(sign(ChatColor.DARK_GREEN, "1 players")));
	}

	@Test
	public void listShowsEachRegionWithItsWorld() throws Exception {
		String out = run("/ws add lobby", "/ws add arena", "/ws world arena 1", "/ws list");
		assertTrue(out.contains(ChatColor.BOLD + "lobby" + ChatColor.RESET + " in world world\n"));
		assertTrue(out.contains(ChatColor.BOLD + "arena" + ChatColor.RESET + " in world world_nether\n"));
	}

	@Test
	public void regionShowsItsDetails() throws Exception {
		// Max -1, left from add, shows as "infinite".
		String out = run(LOBBY + "/ws region lobby", "/ws region nope");
		assertTrue(out.contains("[console] " + ChatColor.BLUE + ChatColor.BOLD + "lobby\n[console] " + ChatColor.RESET + "in world "
				+ ChatColor.BOLD + "world\n[console] bounds: (100,100) to (110,110)\n[console] spawn: (105,64,105)\n[console] players: 0/infinite\n"));
		assertTrue(out.contains("Region not found."));
	}

	/**
	 * The sign key is the world index, then x,y,z. After reload, steve's click still warps, so the
	 * sign and region were read back from the file.
	 */
	@Test
	public void saveWritesWhatAReloadAndANewStartReadBack() throws Exception {
		String out = run(SIGNED + "/ws save", "reload", "join steve", "click steve " + SIGN, "where steve");
		assertTrue(out.contains("Saved."));
		assertTrue(out.contains("steve: world 105.5 64.0 105.5"));
		assertTrue(Files.readString(INI).startsWith("[Signs]\n0:20,64,20 = lobby\n\n[lobby]\n"));
		assertTrue(run("/ws region lobby").contains("spawn: (105,64,105)"));
		// a region named like the signs section is not read back; its sign must not be kept without one
		out = run(SIGNED.replace("lobby", "Signs"), "/ws add lobby", "reload", "move admin 1 64 1", "/ws save");
		assertTrue(out.contains("Saved."));
		assertTrue(Files.readString(INI).contains("[lobby]"));
	}

	/**
	 * Stone in place of the sign is caught by cleanup. Air in its place is already dropped when
	 * the plugin is enabled again.
	 */
	@Test
	public void cleanupAndEnableDropSignsWhoseBlockWasReplaced() throws Exception {
		String out = run(SIGNED + "block " + SIGN + " stone", "/ws cleanup", "/ws cleanup");
		assertTrue(out.contains("Removed 1 WarpSigns that were placed incorrectly."));
		assertTrue(out.contains("All signs were registered correctly!"));
		assertTrue(run(SIGNED + "block " + SIGN + " air", "reload", "/ws cleanup").contains("All signs were registered correctly!"));
	}

	/**
	 * The lower-case marker still reaches the region lookup. Steve is not an op, so his sign stays
	 * unregistered and unchanged.
	 */
	@Test
	public void aSneakingPlayerWithThePermissionRegistersASign() throws Exception {
		String out = run(SIGNED + "look " + SIGN, "sign 0 21 64 20 !!warpsign!!|nowhere", "sneak admin on", "click admin 0 21 64 20",
				"join steve", "sneak steve on", "sign 0 22 64 20 !!WarpSign!!|lobby", "click steve 0 22 64 20", "look 0 22 64 20");
		assertTrue(out.contains("Sign compiled successfully."));
		assertTrue(out.contains(sign(ChatColor.DARK_GREEN, "0 players")));
		assertTrue(out.contains("No region called 'nowhere' found."));
		assertTrue(out.contains("sign: !!WarpSign!!|lobby||"));
	}

	/**
	 * A left click leaves steve at the join point 0,0,0.
	 */
	@Test
	public void aRightClickOnASignWarpsALeftClickDoesNot() throws Exception {
		String out = run(SIGNED + "join steve", "click steve " + SIGN + " left", "where steve", "click steve " + SIGN, "where steve");
		assertTrue(out.contains("steve: world 0.0 0.0 0.0\nsteve: world 105.5 64.0 105.5\n"));
	}

	/**
	 * Steve's break is cancelled, so the sign still shows. The admin's break goes through, the
	 * block turns to air, and cleanup finds nothing left.
	 */
	@Test
	public void onlyAPlayerWithThePermissionBreaksARegisteredSign() throws Exception {
		String out = run(SIGNED + "join steve", "break steve " + SIGN, "look " + SIGN, "break admin " + SIGN, "look " + SIGN, "/ws cleanup");
		assertTrue(out.contains(sign(ChatColor.DARK_GREEN, "0 players") + "\n[admin] " + ChatColor.AQUA + "[WarpSigns] Successfully removed a WarpSign.\nair\n"));
		assertTrue(out.contains("All signs were registered correctly!"));
	}

	/**
	 * lobby is never added, yet spawn and max report NumberFormat, so numbers are parsed before
	 * the region is looked up. A wrong argument count gives the red usage line.
	 */
	@Test
	public void wrongArgumentCountsAndBadNumbersGetTheirMessage() throws Exception {
		String out = run("/ws add", "/ws bounds lobby 1 2 3", "/ws spawn lobby 1 2 z", "/ws max lobby x");
		assertTrue(out.contains("[console] " + ChatColor.RED + "/ws add <name>"));
		assertTrue(out.contains("[console] " + ChatColor.RED + "/ws bounds <name> <x1> <z1> <x2> <z2>"));
		assertEquals(2, count(out, "NumberFormat Exception."));
	}

	/**
	 * Bounds include their edge: steve at 110,110 takes the single place, the sign turns red, and
	 * alex is kept at 0,0,0. Moving steve to world index 1 frees the place.
	 */
	@Test
	public void movesRecountRegionsBeforeSignsAreRedrawn() throws Exception {
		String out = run(SIGNED + "/ws max lobby 1", "join steve", "move steve 110 64 110", "look " + SIGN,
				"join alex", "click alex " + SIGN, "where alex", "move steve 105 64 105 1", "look " + SIGN);
		assertTrue(out.contains(sign(ChatColor.RED, "1/1")));
		assertTrue(out.contains("You can't teleport to this place, because it is full!"));
		assertTrue(out.contains("alex: world 0.0 0.0 0.0"));
		// in another world, steve is no longer counted
		assertTrue(out.contains(sign(ChatColor.DARK_GREEN, "0/1")));
	}
}
