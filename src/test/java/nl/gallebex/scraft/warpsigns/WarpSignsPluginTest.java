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

	private static final Path INI = Paths.get("warpsigns.ini");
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
		new ConsoleServer(new PrintStream(buf, true, "UTF-8")).run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return buf.toString("UTF-8");
	}

	private static int count(String out, String text) {
		return out.split(Pattern.quote(text), -1).length - 1;
	}

	/** What "look" prints for the lobby sign. */
	private static String sign(ChatColor colour, String players) {
		return "sign: |" + colour + ChatColor.BOLD + "lobby|" + players + "|";
	}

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
