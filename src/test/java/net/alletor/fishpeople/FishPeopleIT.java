/*
 * Runs the built plug-in end to end: each test copies target/FishPeople.jar into a fresh folder,
 * starts the server jar from stubs/target in that folder as a separate JVM, types console lines
 * into its standard input, and then checks what it printed and the config.yml it left behind.
 * Start, Send, Until and Stop share the process streams and the printed buffer, so a test calls
 * Start first and ends with Stop, which closes the input so the server disables the plug-in; Run
 * does all three. Lines picks output lines by prefix, and Settings reads the saved YAML.
 * Assertions depend on the server's output formats: "name message" for chat, "name: TYPE wear, air
 * n/max" for a status line and "[to name] ..." for a message to a player.
 */
package net.alletor.fishpeople;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Each job as an admin and players do it: target/FishPeople.jar in plugins/ of a fresh folder, the
 * stand-in server started there, console lines typed.
 */
@Timeout(60)
class FishPeopleIT
{
    /**
     * Tests count this line to learn how many commands were refused, because the server sends the
     * usage from the plug-in's plugin.yml whenever the command handler returns false.
     */
    private static final String USAGE = "/fishpeople help - lists the commands";

    /**
     * JUnit gives each test its own empty folder. When a test calls Run twice, the second server
     * starts in the same folder and reads the config.yml the first one saved.
     */
    @TempDir
    Path folder;

    /**
     * Start sets these three fields and the other helpers use them, so Send, Until and Stop only
     * work after Start.
     */
    private Writer input;
    private BufferedReader output;
    private StringBuilder printed;

    private void Start(boolean permissions) throws Exception
    {
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target", "FishPeople.jar"), folder.resolve("plugins/FishPeople.jar"), StandardCopyOption.REPLACE_EXISTING);
        // The server runs in the temp folder, so the path to its jar is made absolute; a relative
        // path would be resolved against that folder instead of the project root.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", Path.of("stubs", "target", "bukkit-stand-in.jar").toAbsolutePath().toString()));
        if (permissions) command.add("--permissions");
        // Standard error is merged into standard output so log lines such as "INFO: [FishPeople]
        // ..." are read from the same stream, in order with the console output.
        Process server = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        input = new OutputStreamWriter(server.getOutputStream());
        output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        printed = new StringBuilder();
        // Start returns only after the enable line appears, so a jar that fails to load fails here
        // with everything it printed.
        Until("is enabled!");
    }

    private void Send(String... lines) throws Exception
    {
        for (String line : lines) input.write(line + "\n");
        // Without the flush the writer could keep the lines in its buffer, and the server would
        // never see them.
        input.flush();
    }

    /**
     * Until reads and records lines up to and including the first one that contains text. Later
     * lines stay unread until the next call. If the stream ends first, the test fails and shows
     * the whole output; the 60-second timeout covers a server that neither prints nor exits.
     */
    private void Until(String text) throws Exception
    {
        for (String line = output.readLine(); line != null; line = output.readLine())
        {
            printed.append(line).append('\n');
            if (line.contains(text)) return;
        }
        fail("no line with \"" + text + "\" in:\n" + printed);
    }

    /** Ends the input, which stops the server, and returns all it printed. */
    private String Stop() throws Exception
    {
        // Closing standard input makes the server's readLine return null, so it leaves its loop
        // and calls onDisable. Until then reads everything the sent lines produced, up to the
        // disable line.
        input.close();
        Until("is disabled!");
        return printed.toString();
    }

    private String Run(boolean permissions, String... lines) throws Exception
    {
        Start(permissions);
        Send(lines);
        return Stop();
    }

    /**
     * A prefix such as "alice " matches both chat lines and "alice damage ..." lines, while
     * "alice:" matches only status lines.
     */
    private static List<String> Lines(String printed, String start)
    {
        return printed.lines().filter(line -> line.startsWith(start)).toList();
    }

    private Path Config()
    {
        return folder.resolve("plugins/FishPeople/config.yml");
    }

    private Map<String, Object> Settings() throws Exception
    {
        // SnakeYAML turns true and false into Boolean, 2.5 into Double and 3 into Integer, which
        // is why the tests compare against those Java types.
        return new Yaml().load(Files.readString(Config()));
    }

    @Test
    void StartCopiesTheDefaultConfigurationOnceAndReadsIt() throws Exception
    {
        // The first run has no config.yml, so the file the plug-in writes must match the default
        // resource byte for byte.
        String printed = Run(false);
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(Config()));
        assertTrue(printed.contains("INFO: [FishPeople] version 1.0 is enabled!"), printed);
        assertTrue(printed.contains("INFO: [FishPeople] version 1.0 is disabled!"), printed);

        // Only one key is left. The chat is still filtered with the new message, and the file
        // keeps just this key, so the missing settings come from defaults and are not written
        // back.
        Files.writeString(Config(), "underwater-chat: bubbles\n");
        printed = Run(false, "join alice", "alice eyes water", "alice chat hi");
        assertEquals(List.of("alice bubbles"), Lines(printed, "alice "));
        assertEquals("underwater-chat: bubbles\n", Files.readString(Config()));
    }

    @Test
    void HelpListsTheCommandsAndExplainsOne() throws Exception
    {
        String printed = Run(false, "fishpeople help", "fishpeople help air-multiplier", "fishpeople help swim");
        // Help lists each setting on its own line, indented by four spaces after the prefix.
        assertTrue(printed.contains("[FishPeople]     lava-safe\n[FishPeople]     low-air-warning\n[FishPeople]     low-air-message\n"), printed);
        assertTrue(printed.contains("air-multiplier 2.5 would mean they have two and a half times as much air"), printed);
        assertTrue(printed.contains("[FishPeople] /fishpeople swim\n[FishPeople]     Unknown command"), printed);
    }

    @Test
    void ReloadReadsTheEditedConfiguration() throws Exception
    {
        Start(false);
        // The file is edited while the server runs. The first chat still shows the old message,
        // and only the reload picks up the new one.
        Files.writeString(Config(), Files.readString(Config()).replace("[glub glub glub]", "[bubbles]"));
        Send("join alice", "alice eyes water", "alice chat hi", "fishpeople reload", "alice chat hi");
        String printed = Stop();
        assertEquals(List.of("alice [glub glub glub]", "alice [bubbles]"), Lines(printed, "alice "));
        assertTrue(printed.contains("[FishPeople] configuration reloaded"), printed);
    }

    @Test
    void EnableAndDisableSwitchTheEffectsAndAreSaved() throws Exception
    {
        String printed = Run(false, "join alice", "alice eyes water", "fishpeople disable", "fishpeople disable", "alice chat hi",
                "fishpeople enable", "fishpeople enable", "alice chat hi", "fishpeople disable");
        // In order: the first disable makes chat unfiltered, the second reports "already
        // disabled", the first enable filters again, the second reports "already enabled", and the
        // final disable saves false.
        assertEquals(List.of("alice hi", "alice [glub glub glub]"), Lines(printed, "alice "));
        assertTrue(printed.contains("[FishPeople] is already disabled."), printed);
        assertTrue(printed.contains("[FishPeople] is already enabled."), printed);
        assertEquals(false, Settings().get("enabled"));

        // Started disabled: no air until enabled, then the air task works without a restart.
        printed = Run(false, "join alice", "alice helmet gold_helmet 0", "alice eyes water", "alice air 10", "wait 20", "alice",
                "fishpeople enable", "wait 20", "alice");
        // While disabled, air stays at 10 through a wait. After enable, one wait of 20 ticks
        // refills it to 300.
        assertEquals(List.of("alice: GOLD_HELMET 0, air 10/300", "alice: GOLD_HELMET 0, air 300/300"), Lines(printed, "alice:"));
        assertEquals(true, Settings().get("enabled"));
    }

    @Test
    void OnOffSettingsAreSavedAndOtherWordsGiveTheUsage() throws Exception
    {
        // Four values are accepted. Five lines are refused: "lava-safe maybe", "op-only" with no
        // value, "enable now", "fishpeople" alone and "fishpeople swim", giving five usage lines.
        String printed = Run(false, "fishpeople op-only true", "fishpeople chat-filter false", "fishpeople infinite-air false",
                "fishpeople lava-safe true", "fishpeople lava-safe maybe", "fishpeople op-only", "fishpeople enable now",
                "fishpeople", "fishpeople swim");
        Map<String, Object> settings = Settings();
        assertEquals(List.of(true, false, false, true),
                List.of(settings.get("op-only"), settings.get("chat-filter"), settings.get("infinite-air"), settings.get("lava-safe")));
        assertEquals(5, Lines(printed, USAGE).size(), printed);
    }

    @Test
    void MaterialsAreSavedByNameOrIdAndUnknownOnesRefused() throws Exception
    {
        // 298 is the id of LEATHER_HELMET, and it is saved as the text typed. "unobtainium"
        // matches no material and leaves helmet-type at diamond_helmet.
        String printed = Run(false, "fishpeople helmet-type diamond_helmet", "fishpeople helmet-replacement 298",
                "fishpeople helmet-type unobtainium", "join alice", "alice helmet diamond_helmet 0", "alice eyes water",
                "alice air 10", "wait 20", "alice");
        assertEquals("diamond_helmet", Settings().get("helmet-type"));
        assertEquals("298", Settings().get("helmet-replacement"));
        assertTrue(printed.contains("[FishPeople] unknown material"), printed);
        // With the saved diamond helmet type, air goes from 10 back to 300, and with the default
        // settings the helmet's wear stays at 0.
        assertEquals(List.of("alice: DIAMOND_HELMET 0, air 300/300"), Lines(printed, "alice:"));
    }

    @Test
    void NumbersAreSavedAndOthersRefused() throws Exception
    {
        // "lots" and "soon" are not numbers, and 1.5 is refused as a helmet-damage value, which
        // gives three parse errors.
        String printed = Run(false, "fishpeople air-multiplier 2.5", "fishpeople helmet-damage 3", "fishpeople low-air-warning 5",
                "fishpeople air-multiplier lots", "fishpeople helmet-damage 1.5", "fishpeople low-air-warning soon");
        Map<String, Object> settings = Settings();
        assertEquals(List.of(2.5, 3, 5), List.of(settings.get("air-multiplier"), settings.get("helmet-damage"), settings.get("low-air-warning")));
        assertEquals(3, Lines(printed, "[FishPeople] could not parse number").size(), printed);
    }

    @Test
    void MessagesAreJoinedAndSaved() throws Exception
    {
        // Words after the key are joined with single spaces. low-air-message with no words is
        // refused, which gives the one usage line.
        String printed = Run(false, "fishpeople underwater-chat blub blub", "fishpeople low-air-message Swim up now", "fishpeople low-air-message");
        assertEquals("blub blub", Settings().get("underwater-chat"));
        assertEquals("Swim up now", Settings().get("low-air-message"));
        assertEquals(1, Lines(printed, USAGE).size(), printed);
    }

    @Test
    void OnlyOperatorsAndTheConsoleConfigure() throws Exception
    {
        // bob is not an operator, so he gets the usage and lava-safe stays false. olly is an
        // operator and the console always counts as one, so both of their changes are saved.
        String printed = Run(false, "join bob", "join olly op", "bob fishpeople lava-safe true", "olly fishpeople op-only true",
                "fishpeople chat-filter false");
        assertEquals(1, Lines(printed, "[to bob] " + USAGE).size(), printed);
        assertTrue(printed.contains("[to olly] [FishPeople] op-only enabled"), printed);
        Map<String, Object> settings = Settings();
        assertEquals(List.of(false, true, false), List.of(settings.get("lava-safe"), settings.get("op-only"), settings.get("chat-filter")));
    }

    @Test
    void WithPermissionsTheConfigNodeDecidesForPlayersNotForTheConsole() throws Exception
    {
        // With --permissions, bob is not an operator but holds fishpeople.config, so his change is
        // saved. olly is an operator without the node and is refused. The console still succeeds.
        String printed = Run(true, "join bob", "join olly op", "perm bob fishpeople.config",
                "bob fishpeople lava-safe true", "olly fishpeople op-only true", "fishpeople chat-filter false");
        assertTrue(printed.contains("[to olly] " + USAGE), printed);
        Map<String, Object> settings = Settings();
        assertEquals(List.of(true, false, false), List.of(settings.get("lava-safe"), settings.get("op-only"), settings.get("chat-filter")));
    }

    @Test
    void ChatIsFilteredOnlyWithEyesInWaterWhileTheFilterIsOn() throws Exception
    {
        String printed = Run(false, "join alice", "alice eyes water", "alice chat hi", "alice eyes stationary_water", "alice chat hi",
                "alice eyes lava", "alice chat hi", "alice eyes air", "alice chat hi",
                "fishpeople chat-filter false", "alice eyes water", "alice chat hi");
        // Both water materials filter the chat, while lava and air do not. Once chat-filter is
        // false, water no longer filters either.
        assertEquals(List.of("alice [glub glub glub]", "alice [glub glub glub]", "alice hi", "alice hi", "alice hi"), Lines(printed, "alice "));
    }

    @Test
    void InfiniteAirWearsTheHelmetDownAndReplacesIt() throws Exception
    {
        // Wear 56 plus 4 gives 60, then 64. The next 4 would reach 68, past the limit of 66, so
        // the helmet is replaced by a leather one with wear 0 and air is still refilled that
        // round. The leather helmet does not give infinite air, so the last check keeps air at 10.
        String printed = Run(false, "fishpeople helmet-damage 4", "fishpeople helmet-replacement leather_helmet",
                "join alice", "alice helmet gold_helmet 56", "alice eyes water",
                "alice air 10", "wait 20", "alice", "alice air 10", "wait 20", "alice", "alice air 10", "wait 20", "alice",
                "alice air 10", "wait 20", "alice");
        // Gold helmets wear out at 66.
        assertEquals(List.of("alice: GOLD_HELMET 60, air 300/300", "alice: GOLD_HELMET 64, air 300/300",
                "alice: LEATHER_HELMET 0, air 300/300", "alice: LEATHER_HELMET 0, air 10/300"), Lines(printed, "alice:"));
    }

    @Test
    void InfiniteAirOnlyInWaterOrSafeLavaAndForOperatorsWhenOpOnly() throws Exception
    {
        // With op-only on, bob is not an operator and keeps 10 air in water. olly keeps 10 with
        // his eyes in air, and in lava while lava-safe is off. He is refilled to 300 only in
        // stationary lava after lava-safe is turned on.
        String printed = Run(false, "fishpeople op-only true", "join bob", "join olly op",
                "bob helmet gold_helmet 0", "olly helmet gold_helmet 0", "bob eyes water", "olly eyes air",
                "bob air 10", "olly air 10", "wait 20", "bob", "olly",
                "olly eyes lava", "wait 20", "olly", "fishpeople lava-safe true", "olly eyes stationary_lava", "wait 20", "olly");
        assertEquals(List.of("bob: GOLD_HELMET 0, air 10/300"), Lines(printed, "bob:"));
        assertEquals(List.of("olly: GOLD_HELMET 0, air 10/300", "olly: GOLD_HELMET 0, air 10/300", "olly: GOLD_HELMET 0, air 300/300"),
                Lines(printed, "olly:"));
    }

    @Test
    void ExtendedAirMultipliesTheMaximumAndWarnsOncePerLowAir() throws Exception
    {
        // The multiplier of 2 turns the maximum into 300 × 2 = 600. Air is not refilled because
        // infinite-air is off. Each of the three waits in water adds 1 wear (10 → 11 → 12 → 13),
        // and no wear is added with the eyes in air. Air of 40 and 30 counts as low, and 100
        // resets it, so there are two warnings. Removing the helmet returns the maximum to 300.
        // bob has no helmet and is never changed.
        String printed = Run(false, "fishpeople infinite-air false", "fishpeople air-multiplier 2", "fishpeople helmet-damage 1",
                "fishpeople low-air-warning 2", "join alice", "join bob", "alice helmet gold_helmet 10", "alice eyes water",
                "alice air 40", "wait 20", "alice", "bob", "wait 20", "alice air 100", "wait 20", "alice air 30", "alice eyes air", "wait 20", "alice",
                "alice helmet air 0", "wait 20", "alice");
        assertEquals(List.of("alice: GOLD_HELMET 11, air 40/600", "alice: GOLD_HELMET 13, air 30/600", "alice: AIR 0, air 30/300"),
                Lines(printed, "alice:"));
        assertEquals(List.of("bob: AIR 0, air 300/300"), Lines(printed, "bob:"));
        assertEquals(2, Lines(printed, "[to alice] You are about to drown").size(), printed);
    }

    @Test
    void LavaSafetyCancelsFireDamageAndFallsWhileBurningAndChargesTheHelmet() throws Exception
    {
        // Once lava-safe is on, lava, fire and fire_tick damage are cancelled. Drowning is always
        // taken. A fall is cancelled only while the player is burning. Four cancellations at 1
        // wear each take the helmet from 10 to 14, and bob has no helmet, so he takes the lava
        // damage.
        String printed = Run(false, "fishpeople helmet-damage 1", "join alice", "join bob", "alice helmet gold_helmet 10",
                "alice damage lava", "fishpeople lava-safe true", "alice damage lava", "alice damage fire", "alice damage fire_tick",
                "alice damage drowning", "alice damage fall", "alice fire 100", "alice damage fall", "alice", "bob damage lava");
        assertEquals(List.of("alice damage LAVA taken", "alice damage LAVA cancelled", "alice damage FIRE cancelled",
                "alice damage FIRE_TICK cancelled", "alice damage DROWNING taken", "alice damage FALL taken", "alice damage FALL cancelled"),
                Lines(printed, "alice damage"));
        assertEquals(List.of("alice: GOLD_HELMET 14, air 300/300"), Lines(printed, "alice:"));
        assertEquals(List.of("bob damage LAVA taken"), Lines(printed, "bob "));
    }

    @Test
    void PermissionNodesDecideInPlaceOfTheSettings() throws Exception
    {
        // Nodes replace the settings and operator status. ann has infiniteair and
        // invinciblehelmet, so she gets 300 air at wear 10; with cantalkunderwater her chat is not
        // filtered; without lavasafe she takes the lava. bob is an operator but has only lavasafe,
        // so he keeps 10 air and the cancelled lava adds 2 wear. cat has extendedair and gets a
        // 600 maximum and 2 wear. dan has no helmet, so nothing changes for him.
        String printed = Run(true, "fishpeople air-multiplier 2", "fishpeople helmet-damage 2",
                "join ann", "join bob op", "join cat", "join dan", "perm dan fishpeople.infiniteair", "perm dan fishpeople.extendedair",
                "dan eyes water", "dan air 10",
                "perm ann fishpeople.infiniteair", "perm ann fishpeople.invinciblehelmet", "perm ann fishpeople.cantalkunderwater",
                "perm cat fishpeople.extendedair", "perm bob fishpeople.lavasafe",
                "ann helmet gold_helmet 10", "bob helmet gold_helmet 10", "cat helmet gold_helmet 10",
                "ann eyes water", "bob eyes water", "cat eyes water", "ann air 10", "bob air 10", "cat air 10",
                "wait 20", "ann", "bob", "cat", "dan", "ann chat hi", "bob chat hi", "ann damage lava", "bob damage lava", "bob");
        assertTrue(printed.contains("INFO: [FishPeople] using permissions"), printed);
        assertEquals(List.of("ann: GOLD_HELMET 10, air 300/300", "ann hi", "ann damage LAVA taken"), Lines(printed, "ann"));
        assertEquals(List.of("bob: GOLD_HELMET 10, air 10/300", "bob [glub glub glub]", "bob damage LAVA cancelled",
                "bob: GOLD_HELMET 12, air 10/300"), Lines(printed, "bob"));
        assertEquals(List.of("cat: GOLD_HELMET 12, air 10/600"), Lines(printed, "cat"));
        assertEquals(List.of("dan: AIR 0, air 10/300"), Lines(printed, "dan"));
    }
}
