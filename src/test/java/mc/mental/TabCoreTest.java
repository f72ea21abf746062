/*
 * Drives the TabCore mod end to end through the example host: a test writes profile YAML under
 * config/tabcore in the JUnit temp folder, feeds typed server lines to run, and checks the printed
 * transcript, mostly with assertHas. run wraps the input reader so that "edit" lines rewrite a
 * profile file between two reads by the host, which lets a test change a profile after start-up
 * and before a /tablist reload. Every run call in one test uses the same temp folder, so a later
 * run sees the files and the remembered active profile that an earlier run left.
 */
package mc.mental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.launch.Launch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the example host, mixins applied, in a fresh run folder, and reads what it printed. */
class TabCoreTest {
    /**
     * JUnit injects a new empty folder for each test method, and it serves as the host's run
     * directory, so each test starts with no profiles unless it writes them first.
     */
    @TempDir
    Path dir;

    /**
     * leftOutMods is passed straight to Launch.run; only the permissions test sets it. The output
     * is collected in a UTF-8 buffer and returned whole once Launch.run has returned.
     */
    private String run(String input, String... leftOutMods) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A line "edit NAME YAML" rewrites that profile while the server runs; the host does not see it.
        BufferedReader in = new BufferedReader(new StringReader(input)) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                // The loop consumes a run of consecutive edit lines, writing each profile, and
                // hands the host the first other line, or null at the end of input. So the host
                // never echoes an edit as "> edit", and the file changes only when the host asks
                // for its next line. For "join Alice\nedit default header: [Two]\n/tablist reload"
                // the host first reads "join Alice"; on its next read default.yml is rewritten and
                // "/tablist reload" is returned.
                for (; line != null && line.startsWith("edit "); line = super.readLine()) {
                    // A limit of 3 keeps the YAML, spaces and all, as the third word: "edit
                    // default header: [Two]" gives the name "default" and the YAML "header:
                    // [Two]".
                    String[] words = line.split(" ", 3);
                    // An input line cannot hold a line break, so a test writes a backslash and n
                    // (spelled "\\n" in Java) and it becomes a real newline here, giving
                    // multi-line YAML.
                    profile(words[1], words[2].replace("\\n", "\n"));
                }
                return line;
            }
        };
        // The print stream flushes automatically and writes UTF-8, the same charset used to decode
        // the buffer in the next line.
        Launch.run(dir, in, new PrintStream(out, true, StandardCharsets.UTF_8), leftOutMods);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Writes config/tabcore/NAME.yml, creating the folders and replacing any file already there.
     * Called before run, it sets the profiles the host starts with; called from the edit hook, it
     * changes one while the host runs. The name "config" gives config/tabcore/config.yml, which
     * oldConfigBecomesDefaultProfile relies on.
     */
    private Path profile(String name, String yaml) throws IOException {
        Path file = dir.resolve("config/tabcore/" + name + ".yml");
        Files.createDirectories(file.getParent());
        return Files.writeString(file, yaml);
    }

    /** The parts stand in the output in this order. */
    private static void assertHas(String out, String... parts) {
        int from = 0;
        for (String part : parts) {
            // Each search starts where the previous part was found, not after it, so parts must
            // appear in the given order and the next part may begin inside the previous match. A
            // part that is absent gives -1 and fails the assertion.
            from = out.indexOf(part, from);
            assertTrue(from >= 0, "missing <" + part + "> in order in:\n" + out);
        }
    }

    @Test
    void startCreatesProfilesAndModernOnlyOnFirstRun() throws Exception {
        // Empty input starts the host and stops it again at once, which is enough for the start-up
        // files to be written.
        run("");
        Path profiles = dir.resolve("config/tabcore");
        assertEquals(new String(getClass().getResourceAsStream("/default-config.yml").readAllBytes(), StandardCharsets.UTF_8),
                Files.readString(profiles.resolve("default.yml")));
        assertEquals("default", Files.readString(profiles.resolve("active-profile.txt")));
        // Deleting modern.yml and running again in the same folder shows that a later start does
        // not bring it back, while default.yml and active-profile.txt are already there.
        Files.delete(profiles.resolve("modern.yml"));
        run("");
        assertFalse(Files.exists(profiles.resolve("modern.yml")));
    }

    @Test
    void oldConfigBecomesDefaultProfile() throws Exception {
        // A profile named config stands for the old single config file; after the run its header
        // reaches Alice and the file itself is gone.
        profile("config", "header: [Old]\n");
        assertHas(run("join Alice"), "-> Alice: header Old footer");
        assertFalse(Files.exists(dir.resolve("config/tabcore/config.yml")));
    }

    @Test
    void headerAndFooterRenderPerPlayerOnJoinAndInterval() throws Exception {
        // The footer uses every placeholder the host resolves. In the expected text ping is 1, the
        // online count is 1 for Alice and 2 for Bob, who joins second, the maximum is 20 and tps
        // is 20.0.
        profile("default", "footer: ['<red>%player:name%</red> %player:ping% %server:online%/%server:max_players% %server:tps%']\n"
                + "update: {header-footer: 5}\n");
        String out = run("join Alice\njoin Bob\ntick 5");
        assertHas(out, "-> Alice: header {#55FFFF}M{#4AF4FF}y", "r{}\\n\\nPlayers: 1/20 footer {red}Alice{} 1 1/20 20.0",
                "-> Bob: header", "footer {red}Bob{} 1 2/20 20.0");
        // Splitting into 3 pieces means "-> Bob: header" appears exactly twice: once when Bob
        // joins and once at tick 5, the header-footer interval set above.
        assertEquals(3, out.split("-> Bob: header").length);
    }

    @Test
    void brokenStartProfileKeepsBuiltInDefaults() throws Exception {
        // An empty header list is invalid, so the start falls back to the built-in defaults, whose
        // gradient header and Players line are checked.
        profile("default", "header: []\n");
        assertHas(run("join Alice"), "-> Alice: header {#55FFFF}M", "Players: 1/20");
    }

    @Test
    void playerFormatBecomesTabListName() throws Exception {
        profile("default", "player-format: {default: '<gold><bold>%player:name%</bold></gold>'}\n");
        profile("plain", "player-format: {enabled: false, default: ''}\n");
        // Both profiles are written before start-up; the default one is active, so the formatted
        // name is sent until the switch to plain.
        String out = run("join Alice\ntick 40\n/tablist profile plain");
        assertHas(out, "-> Alice: player list Alice name={gold,bold}Alice order=1 listed=true");
        // Three pieces mean the formatted name appears twice before the switch.
        assertEquals(3, out.split("name=\\{gold,bold}Alice").length);
        // endsWith proves the vanilla name is sent to Alice after the switch and before the switch
        // message, the return code and the stop line.
        assertTrue(out.endsWith("player list Alice name=(vanilla) order=1 listed=true\n[Server] {green}[TabCore] Switched to profile 'plain'.\n"
                + "[Server] returned 1\nServer stopped\n"), out);
    }

    @Test
    void sortKeysBecomeListOrder() throws Exception {
        assertHas(run("join Bob\njoin Alice"), "player list Bob name=Bob order=1 listed=true; Alice name=Alice order=2 listed=true");
    }

    @Test
    void sortsNumbersHighToLowAboveTextIgnoringCaseAndKeepsTies() throws Exception {
        profile("default", "");
        profile("ties", "sorting: {keys: ['%player:ping%']}\n");
        profile("off", "sorting: {enabled: false, keys: []}\n");
        String out = run("join Bob\njoin alice\njoin 9\njoin 10\n/tablist profile ties\n/tablist profile off");
        // The three expected lines come in turn from the start profile, from ties and from off;
        // with sorting off every order is 0.
        assertHas(out, "Bob name=Bob order=1 listed=true; alice name=alice order=2 listed=true; 9 name=9 order=3 listed=true; "
                + "10 name=10 order=4",
                "Bob name=Bob order=4 listed=true; alice name=alice order=3 listed=true; 9 name=9 order=2 listed=true; "
                + "10 name=10 order=1",
                "Bob name=Bob order=0 listed=true; alice name=alice order=0 listed=true; 9 name=9 order=0");
    }

    @Test
    void hiddenPlayersAreSentUnlisted() throws Exception {
        profile("default", "visibility: {hide-spectators: true}\n");
        // Bob is a spectator and hide-spectators is set, so Alice receives him with listed=false
        // while she stays listed.
        assertHas(run("join Alice\njoin Bob\ngamemode Bob spectator\ntick 40"),
                "-> Alice: player list Alice name=Alice order=2 listed=true; Bob name=Bob order=1 listed=false");
    }

    @Test
    void hidesSpectatorsOnlyWhenConfiguredAndConditionOnlyWhenTrue() throws Exception {
        profile("default", "visibility: {hide-condition: '<red>%player:name%</red>'}\n");
        // The hide condition renders per player: for the player named TRUE it gives the text TRUE
        // and hides him, while the spectator Alice stays listed because hide-spectators is not set
        // here.
        String out = run("join Alice\njoin TRUE\ngamemode Alice spectator\ntick 40");
        assertHas(out, "-> Alice: player list Alice name=Alice order=2 listed=true; TRUE name=TRUE order=1 listed=false");
    }

    @Test
    void quitDropsPlayerState() throws Exception {
        profile("default", "visibility: {hide-spectators: true}\n");
        String out = run("join Alice\njoin Bob\ngamemode Bob spectator\ntick 40\nquit Bob\njoin Bob");
        // After Bob quits and joins again, the first entry Alice receives for him is the host's
        // vanilla one (order 0, listed), sent before the join event.
        assertHas(out, "> quit Bob", "> join Bob\n-> Alice: player list Bob name=(vanilla) order=0 listed=true", "Server stopped");
    }

    @Test
    void reloadAppliesEditedProfile() throws Exception {
        // The edit runs after Alice joined, so only the reload can bring the header Two; the
        // reload time sits between the two checked parts.
        assertHas(run("join Alice\nedit default header: [Two]\n/tablist reload"), "-> Alice: header Two footer",
                "[Server] {green}[TabCore] Profile 'default' reloaded in ", " ms.\n[Server] returned 1");
    }

    @Test
    void brokenProfileReportsEveryErrorAndKeepsPreviousConfig() throws Exception {
        profile("default", "header: [Good]\n");
        // The first edit breaks five keys at once and each must be listed, with return code 0; the
        // second edit is unclosed YAML, which fails to load at all. Tick 20 then shows the
        // original header Good still in use.
        String out = run("join Alice\nedit default header: []\\nfooter: []\\nplayer-format: {default: ' '}\\n"
                + "sorting: {keys: []}\\nupdate: {header-footer: 0, player-names: -1}\n/tablist reload\n"
                + "edit default header: [Good\n/tablist reload\ntick 20");
        assertHas(out, "[Server] {red}[TabCore] Reload failed, keeping previous config:\n[Server] {red}  - header: must",
                "  - footer: must", "  - update.header-footer: must be at least 1 tick (was 0)",
                "  - update.player-names: must be at least 1 tick (was -1)", "  - player-format.default: must not be empty",
                "  - sorting.keys: must contain", "[Server] returned 0\n", "  - Failed to load profile 'default'",
                "> tick 20\n-> Alice: header Good footer");
    }

    @Test
    void profileListMarksActive() throws Exception {
        // Only the two profiles written on first run exist here, with default active.
        assertHas(run("/tablist profile"), "[Server] {green}  > default (active)\n[Server] {gray}  - modern\n[Server] returned 2");
    }

    @Test
    void profileSwitchIsRememberedAndCompleted() throws Exception {
        // Completing an uppercase M still offers modern. The second run uses the same folder and
        // starts with modern, whose player format gives Alice an aqua name.
        assertHas(run("complete /tablist profile M\n/tablist profile modern"),
                "completions: [modern]", "[Server] {green}[TabCore] Switched to profile 'modern'.");
        assertHas(run("join Alice"), "-> Alice: player list Alice name={aqua}Alice");
    }

    @Test
    void badProfileNamesAreReportedAndPreviousStays() throws Exception {
        profile("broken", "footer: []\n");
        // A path-like name, an unknown name and an invalid profile are each refused; the last
        // plain listing shows default still active.
        String out = run("/tablist profile ../x\n/tablist profile nope\n/tablist profile broken\n/tablist profile");
        assertHas(out, "  - Invalid profile name '../x'", "  - Profile 'nope' not found. Available: broken, default, modern",
                "  - footer: must", "> default (active)");
    }

    @Test
    void versionComesFromModJson() throws Exception {
        // 1.0.0 is the version expected in the mod's json.
        assertHas(run("/tablist version"), "[Server] [TabCore] Version 1.0.0");
    }

    @Test
    void everySubcommandNeedsOpLevelWithAndWithoutPermissionsApi() throws Exception {
        // Both passes run the same lines, once with every mod and once without the permissions
        // API. Alice joins with op, so the host gives her level 4, and Bob has level 0.
        for (String[] leftOut : new String[][] {{}, {"fabric-permissions-api-v0"}}) {
            // The trailing space in "complete Bob /tablist " makes the last word empty, so the
            // completion asks for every subcommand Bob can see.
            String out = run("join Alice op\njoin Bob\nBob /tablist version\nBob /tablist reload\nBob /tablist profile\n"
                    + "complete Bob /tablist \nAlice /tablist version", leftOut);
            for (String command : new String[] {"version", "reload", "profile"}) {
                // Each subcommand is hidden from Bob, so the host reports it as unknown rather
                // than denied.
                assertHas(out, "[Bob] {red}Unknown or incomplete command: tablist " + command);
            }
            assertHas(out, "[Bob] completions: []", "[Alice] [TabCore] Version");
        }
    }
}
