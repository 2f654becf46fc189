package me.lewis.randomtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Test;
import org.spigotmc.SpigotApi;

import com.sun.net.httpserver.HttpServer;

// Runs the plugin in the stand-in server as a server loads it (plugin.yml, config.yml, onEnable), then types console lines
public class RandomTeleportTest {

    /**
     * Shared by every test; each start rewrites config.yml there.
     */
    private static final File FOLDER = new File("target/server");
    private static final String ALEX = "[Alex] RandomTeleportPro » ";
    private static final List<String> NOTHING = Collections.emptyList();

    private final List<String> out = new ArrayList<>();
    private Server server;
    private String updateUrl;
    private HttpServer spigotApi;

    @After
    public void stopSpigotApi() {
        if (spigotApi != null) {
            spigotApi.stop(0);
        }
    }

    // Starts the replacement of Spigot's version API holding this latest version of the plugin's resource
    private String spigotApiWith(String latest) throws IOException {
        // Answers with latest for 41429, the number the plugin sends.
        spigotApi = SpigotApi.start(0, Collections.singletonMap("41429", latest));
        return versionApiAt(spigotApi.getAddress().getPort());
    }

    private static String versionApiAt(int port) {
        return "http://127.0.0.1:" + port + "/api/general.php";
    }

    /**
     * vault decides whether Vault is present, and so whether the plugin runs with command cost on.
     */
    private void start(boolean vault, String updateUrl, String... edits) throws Exception {
        this.updateUrl = updateUrl;
        writeConfig(edits);
        server = new Server(FOLDER, vault, out::add);
        server.load(getClass().getClassLoader());
    }

    // The shipped config.yml with the update address set and each (old text, new text) pair replaced
    private void writeConfig(String... edits) throws Exception {
        // Points the shipped update address at the test's own, so the check never reaches
        // spigotmc.org.
        String config = new String(Files.readAllBytes(Paths.get(getClass().getResource("/config.yml").toURI())), StandardCharsets.UTF_8)
                .replace("https://www.spigotmc.org/api/general.php", updateUrl);
        // edits come in (old, new) pairs; an odd count runs past the end of the array.
        for (int i = 0; i < edits.length; i += 2) {
            config = config.replace(edits[i], edits[i + 1]);
        }
        File file = new File(FOLDER, "plugins/RandomTeleportPro/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    private static String nothingListening() throws IOException {
        // Binds a free port and closes it again, so a request there is expected to find nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return versionApiAt(socket.getLocalPort());
        }
    }

    // What the console and the players got from these lines
    private List<String> type(String... lines) {
        // Cleared first so only these lines' output is returned. The copy stays fixed when later
        // lines add more.
        out.clear();
        for (String line : lines) {
            server.type(line);
        }
        return new ArrayList<>(out);
    }

    private boolean teleported(List<String> said) {
        // Only the first line is checked, because a teleport report comes before any message.
        return !said.isEmpty() && said.get(0).startsWith("[Alex] teleported to ");
    }

    @Test
    public void playerTeleportsToARandomSpotOverTheGround() throws Exception {
        start(true, nothingListening());
        type("join Alex", "perm Alex randomtp.tp", "money Alex 100");
        List<String> said = type("Alex /randomtp");

        Location to = server.getPlayer("Alex").getLocation();
        int x = (int) to.getX();
        int z = (int) to.getZ();
        assertEquals("world", to.getWorld().getName());
        // x and z must fall in 1..Range, here 1..1000.
        assertTrue(x >= 1 && x <= 1000 && z >= 1 && z <= 1000);
        // The ground's top block is at y=64; the plugin lands 2 + 3 blocks above it
        assertEquals(69, to.getY(), 0);
        // From 0, 65, 0 to the spot 2 blocks above the ground
        int blocks = (int) Math.sqrt(x * x + 1 + z * z);
        assertEquals(Arrays.asList("[Alex] teleported to world " + x + " 69 " + z, ALEX + "You have been teleported " + blocks + " blocks away.",
                "[Alex] sound: ENTITY_ENDERMAN_TELEPORT", "[Alex] title: Whoosh! / You have been teleported"), said);
    }

    @Test
    public void randomTeleportNeedsPermissionAndWaitsForTheCooldown() throws Exception {
        start(true, nothingListening());
        type("join Alex", "money Alex 1000");
        assertEquals(Arrays.asList(ALEX + "You do not have permission to do this."), type("Alex /rtp"));

        type("perm Alex randomtp.tp", "Alex /rtp");
        // Both timestamps are cut to whole seconds. A check in the same second reads 60; one
        // across a second boundary reads 59.
        assertTrue(type("Alex /rtp").toString().matches("\\[\\Q" + ALEX + "You must wait \\E(59|60) seconds before teleporting again\\.\\]"));

        type("perm Alex randomtp.cooldown.bypass");
        assertTrue(teleported(type("Alex /rtp")));
    }

    @Test
    public void commandCostIsRefusedWhenShortAndTakenWhenPaid() throws Exception {
        start(true, nothingListening());
        type("join Alex", "perm Alex randomtp.tp", "perm Alex randomtp.cooldown.bypass", "money Alex 50");
        List<String> noFunds = Arrays.asList(ALEX + "You need $100 to teleport randomly.");
        assertEquals(noFunds, type("Alex /rtp"));

        // The two grants together cover the $100 cost. After one paid teleport, the next attempt
        // is refused again.
        type("money Alex 50");
        assertTrue(teleported(type("Alex /rtp")));
        assertEquals(noFunds, type("Alex /rtp"));
    }

    @Test
    public void withoutVaultThePluginWarnsAndChargesNothing() throws Exception {
        start(false, nothingListening());
        // Without Vault the plugin logs this and still teleports, charging nothing.
        assertTrue(out.contains("[SEVERE] [RandomTeleportPro] Vault has not been detected! The command cost feature will not work!"));

        type("join Alex", "perm Alex randomtp.tp");
        assertTrue(teleported(type("Alex /rtp")));
    }

    @Test
    public void anUnknownSoundIsReportedAndThePlayerStillTeleports() throws Exception {
        // Replaces the shipped sound name with one that Sound.valueOf cannot find.
        start(true, nothingListening(), "ENTITY_ENDERMAN_TELEPORT", "NO_SUCH_SOUND");
        type("join Alex op", "money Alex 100");
        List<String> said = type("Alex /rtp");

        assertTrue(teleported(said));
        assertTrue(said.contains("[Alex] RandomTeleportPro » There was an error when playing this sound in the config,"
                + " please contact an administrator and check the console log for more information."));
        assertTrue(said.contains("The sound specified in the configuration (NO_SUCH_SOUND) is not a valid bukkit sound!"));
    }

    @Test
    public void consoleGetsHelpButCannotTeleportNorUseUnknownArguments() throws Exception {
        start(true, nothingListening());
        assertEquals(Arrays.asList("Console cannot teleport. You can use /rtp reload, /rtp help and /rtp tp"), type("/randomtp"));

        List<String> help = type("/rtp help");
        assertEquals(8, help.size());
        assertEquals("RandomTeleportPro v1.0 By PluginAuthor", help.get(1));

        assertEquals(Arrays.asList("RandomTeleportPro » Unknown argument, use /randomtp help."), type("/rtp fly"));
    }

    @Test
    public void reloadRereadsTheConfigAndNeedsPermission() throws Exception {
        start(true, nothingListening());
        type("join Alex", "perm Alex randomtp.tp");
        assertEquals(Arrays.asList(ALEX + "You do not have permission to do this."), type("Alex /rtp reload"));

        // Lists world as disabled. Until /rtp reload, the old list still applies.
        writeConfig("- world_the_end", "- world");
        assertEquals(Arrays.asList("RandomTeleportPro » The config has been reloaded."), type("/rtp reload"));
        assertEquals(Arrays.asList(ALEX + "Random teleport is disabled in this world."), type("Alex /rtp"));
    }

    @Test
    public void tpSendsAPlayerToARandomSpotOfAWorld() throws Exception {
        start(true, nothingListening());
        type("join Alex");
        List<String> said = type("/rtp tp Alex world_nether");

        Location to = server.getPlayer("Alex").getLocation();
        assertEquals("world_nether", to.getWorld().getName());
        assertEquals(Arrays.asList(ALEX + "You have been teleported to another world.", "[Alex] teleported to world_nether " + (int) to.getX() + " 69 " + (int) to.getZ(),
                "[Alex] sound: ENTITY_ENDERMAN_TELEPORT", "[Alex] title: Whoosh! / You have been teleported"), said);

        // The second tp starts inside world_nether, so the distance message is used instead.
        assertTrue(type("/rtp tp Alex world_nether").get(0).matches("\\Q" + ALEX + "You have been teleported \\E\\d+ blocks away\\."));

        // In the nether both teleports land under its roof
        type("perm Alex randomtp.tp", "money Alex 100", "Alex /rtp");
        assertEquals(69, server.getPlayer("Alex").getLocation().getY(), 0);
    }

    // The stand-in end is void: the downward scans stop at the world's floor instead of running on
    @Test(timeout = 10000)
    public void bothTeleportsEndOverAColumnWithNoGround() throws Exception {
        // Takes world_the_end off the disabled list so both teleports can go there. The timeout
        // fails the test if a scan never ends.
        start(true, nothingListening(), "- world_the_end", "- none");
        type("join Alex op", "money Alex 100", "/rtp tp Alex world_the_end");
        assertEquals("world_the_end", server.getPlayer("Alex").getWorld().getName());
        assertTrue(teleported(type("Alex /rtp")));
    }

    @Test
    public void tpIsRefusedWithAMessageForEachMistake() throws Exception {
        start(true, nothingListening());
        type("join Alex", "join Bob");
        // Bob lacks randomtp.tp.others.
        assertEquals(Arrays.asList("[Bob] RandomTeleportPro » You do not have permission to do this."), type("Bob /rtp tp Alex world"));

        List<String> usage = Arrays.asList("RandomTeleportPro » Usage: /randomtp tp <player> <world>");
        assertEquals(usage, type("/rtp tp"));
        assertEquals(usage, type("/rtp tp Alex"));
        assertEquals(Arrays.asList("RandomTeleportPro » Nobody is not online."), type("/rtp tp Nobody world"));
        assertEquals(Arrays.asList("RandomTeleportPro » That world does not exist."), type("/rtp tp Alex nowhere"));
        assertEquals(Arrays.asList("RandomTeleportPro » Random teleport is disabled in that world.", ALEX + "You could not be teleported to that world."),
                type("/rtp tp Alex world_the_end"));
        // None of the refused tps moved Alex.
        assertEquals("world", server.getPlayer("Alex").getWorld().getName());
    }

    @Test
    public void aRandomTpSignTeleportsAndOtherSignsDoNothing() throws Exception {
        start(true, nothingListening());
        type("join Alex", "perm Alex randomtp.tp", "money Alex 100");
        assertEquals(NOTHING, type("click Alex [Shop]"));
        // Sign text is matched without regard to case.
        assertTrue(teleported(type("click Alex [randomtp]")));
    }

    @Test
    public void onTheLatestVersionOnlyTheConsoleIsTold() throws Exception {
        // 1.0 equals the plugin's own version, so no update is recorded.
        start(true, spigotApiWith("1.0"));
        assertTrue(out.contains("You are running the latest version of RandomTeleportPro"));
        assertEquals(NOTHING, type("join Alex op"));
    }

    @Test
    public void aNewerVersionIsToldToTheConsoleAndToOpsWhoJoin() throws Exception {
        start(true, spigotApiWith("2.0"));
        assertTrue(out.containsAll(Arrays.asList("WARN: You do not have the most updated version of RandomTeleportPro", "WARN: Latest version: 2.0")));

        assertEquals(NOTHING, type("join Bob"));
        assertEquals(Arrays.asList(ALEX + "An update for RandomTeleportPro is available", ALEX + "Current version: v1.0", ALEX + "New version: v2.0"),
                type("join Alex op"));
    }

    // An unknown version is no update: ops who join are told nothing
    @Test
    public void withNoVersionApiOrAnEmptyAnswerThePluginStillEnables() throws Exception {
        // A refused connection and an empty reply both log the same error and leave joinVersion
        // null.
        for (String updateUrl : new String[] {nothingListening(), spigotApiWith("")}) {
            start(true, updateUrl);
            assertTrue(out.contains("ERROR: Could not make connection to Spigot"));
            assertEquals(8, type("/rtp help").size());
            assertEquals(NOTHING, type("join Alex op"));
        }
    }
}
