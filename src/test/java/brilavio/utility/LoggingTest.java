/*
 * Checks the logging layer end to end under Robolectric, with console output captured so that
 * redirected and error lines can be asserted. Each test calls configure first, which installs the
 * four managers behind the ILogs static entry points. The test then writes through those entry
 * points and reads the files back from the app's files directory under logs/. The tests cover the
 * line pattern of each logger, dropping debug entries while the debug flag is off, rolling a full
 * file into numbered zips across a restart, and a custom configuration with console fallback and
 * Append FALSE.
 */
package brilavio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.Logs;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;
import brilavio.utility.logginglayer.core.ConfigProvider;
import brilavio.utility.logginglayer.core.TraceFileAppender;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingTest {

    /**
     * Robolectric's application context; its files directory is where every log file read below is
     * resolved.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects everything printed to System.out while a test runs, so console-redirected and
     * ExceptionLogger lines can be asserted.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void captureConsole() throws Exception {
        // each test starts as the app does, before its first memory sample
        java.lang.reflect.Field lastUsedMemory = MemoryManager.class.getDeclaredField("lastUsedMemory");
        // The field is private and static, hence setAccessible and a null target; with it at 0 the
        // next memory entry is treated as a first sample, which the START check in the first test
        // depends on.
        lastUsedMemory.setAccessible(true);
        lastUsedMemory.setLong(null, 0);
        out = System.out;
        // Autoflush is on, so console.toString() already holds each line as soon as it is printed.
        System.setOut(new PrintStream(console, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(out);
        // The debug flag is static, so it is reset here; otherwise a test that turned it on would
        // change which debug entries later tests see.
        Logs.setDebug(false);
    }

    /**
     * Every log file the tests read sits under files/logs, whatever path string is passed to
     * Logs.Config.
     */
    private File log(String name) {
        return new File(context.getFilesDir(), "logs/" + name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(log(name).toPath()), StandardCharsets.UTF_8);
    }

    private void configure(Context ctx) {
        Logs.Config("./logs", ctx);
        // Logging through ILogs needs both calls in this order; calling configure again, as the
        // roll test does, plays an app restart against the files already on disk.
        ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());
    }

    @Test
    public void entriesReachTheConfiguredFilesInTheirPattern() throws Exception {
        // Set before configure, so the debug entries below are written rather than dropped.
        Logs.setDebug(true);
        configure(context);
        ILogs.IMonitoringManager.LogMonitoring("card checked", "Card", "check");
        ILogs.IMonitoringManager.LogMonitoring(new byte[] {0x41, 0x42}, "dump", "Card", "check");
        ILogs.IDebugManager.LogDebug("detail", "Card", "check");
        ILogs.IDebugManager.LogDebug(new byte[] {0x43}, "block", "Card", "check");
        ILogs.IExceptionManager.LogException(new Exception("outer", new IllegalStateException("inner")), "Card");
        ILogs.IMemoryManager.LogMemory("sample", "Card", "check");
        ILogs.IMemoryManager.LogMemory(new byte[] {0x0A}, "buffer", "Card", "check");

        String monitoring = read("Monitoring.log");
        // Pins the whole line: a date with comma-separated milliseconds, the level padded to five
        // characters plus a space ("INFO  "), the thread in brackets, then the class with ".java"
        // added and the method followed by a colon.
        assertTrue(monitoring, monitoring.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} INFO  \\[[^]]+\\] \\(Card\\.java\\) check: card checked.*"));
        // A byte dump of 0x41 0x42 shows as hex pairs each followed by a space, plus their
        // printable characters "AB".
        assertTrue(monitoring.contains("41 42 ") && monitoring.contains("AB"));
        String debug = read("Debug.log");
        assertTrue(debug.contains("DEBUG") && debug.contains("(Card.java) check: detail") && debug.contains("43 "));
        String exception = read("Exception.log");
        assertTrue(exception.contains("ERROR") && exception.contains("Exception java.lang.Exception on Card.java"));
        // The cause chain is logged too: the inner exception's message appears tagged "(Cause)".
        assertTrue(exception.contains("Card.java (Cause) inner"));
        // Exception entries also go to the console under the ExceptionLogger name, which is why
        // System.out is captured.
        assertTrue(console.toString().contains("ERROR ExceptionLogger: Exception java.lang.Exception on Card.java"));
        String memory = read("Memory.log");
        // Because lastUsedMemory was reset, this first sample is marked START; the memory dump
        // writes hex in lower case with two spaces after a byte.
        assertTrue(memory.contains("START") && memory.contains("(Card.java) check: sample") && memory.contains("0a  "));
    }

    @Test
    public void withoutTheDebugFlagDebugEntriesAreDropped() throws Exception {
        configure(context);
        ILogs.IDebugManager.LogDebug("detail", "Card", "check");
        ILogs.IMonitoringManager.LogMonitoring("shown", "Card", "check");
        // Passes whether the debug file was never created or exists without the entry.
        assertFalse(log("Debug.log").exists() && read("Debug.log").contains("detail"));
        assertTrue(read("Monitoring.log").contains("shown"));
    }

    @Test
    public void aLargeFileRollsIntoZipsThatAreFoundAgainAtTheNextStart() throws Exception {
        configure(context);
        // 130 entries of 1000 characters come to more than 130000 bytes, beyond the 128000-byte
        // bound checked below, so each batch forces at least one roll.
        String line = "x".repeat(1000);
        for (int i = 0; i < 130; i++) ILogs.IMonitoringManager.LogMonitoring(line, "Roll", "fill");
        assertTrue(log("Monitoring.log.0.zip").exists());
        assertTrue(log("Monitoring.log").length() < 128000);
        for (int i = 0; i < 130; i++) ILogs.IMonitoringManager.LogMonitoring(line, "Roll", "fill");
        assertTrue(log("Monitoring.log.1.zip").exists());

        // Reconfiguring reads the existing zips 0 and 1, so the next roll continues at index 2 and
        // does not overwrite them.
        configure(context);
        for (int i = 0; i < 130; i++) ILogs.IMonitoringManager.LogMonitoring(line, "Roll", "fill");
        try (ZipFile zip = new ZipFile(log("Monitoring.log.2.zip"))) {
            assertTrue(zip.getEntry("Monitoring.2.log") != null);
        }
        // Four more batches push past the top index: the checks below pin that no zip numbered 6
        // appears, zip 5 holds Monitoring.6.log, and zip 0 has been rewritten to hold
        // Monitoring.1.log.
        for (int i = 0; i < 130 * 4; i++) ILogs.IMonitoringManager.LogMonitoring(line, "Roll", "fill");
        try (ZipFile zip = new ZipFile(log("Monitoring.log.5.zip"))) {
            assertTrue(zip.getEntry("Monitoring.6.log") != null);
        }
        try (ZipFile zip = new ZipFile(log("Monitoring.log.0.zip"))) {
            assertTrue(zip.getEntry("Monitoring.1.log") != null);
        }
        assertFalse(log("Monitoring.log.6.zip").exists());
    }

    @Test
    public void aMissingLoggerGoesToTheConsoleAndAppendFalseErases() throws Exception {
        // The configuration defines only MonitoringLogger, so the debug and memory loggers have no
        // appender; IndexMax 6 covers zips 0 to 5.
        File config = new File(context.getFilesDir(), "assets/log4j.xml");
        config.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(config)) {
            stream.write(("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
                    + "<appender name=\"M\" class=\"org.apache.log4j.RollingFileAppender\">"
                    + "<param name=\"File\" value=\"logs/Mon.log\"/><param name=\"Append\" value=\"FALSE\"/><param name=\"IndexMax\" value=\"6\"/>"
                    + "<layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"[%c] %m%n\"/></layout>"
                    + "</appender><logger name=\"MonitoringLogger\"><level value=\"info\"/><appender-ref ref=\"M\"/></logger>"
                    + "</log4j:configuration>").getBytes(StandardCharsets.UTF_8));
        }
        log("Mon.log").getParentFile().mkdirs();
        Files.write(log("Mon.log").toPath(), "old".getBytes());
        // Stale files in every zip slot plus an old live file, which Append FALSE should all
        // remove.
        for (int i = 0; i <= 5; i++) Files.write(log("Mon.log." + i + ".zip").toPath(), "old".getBytes());
        // With the asset manager null, the assertions below rely on the configuration coming from
        // the file written under files/assets.
        Context withoutAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        };
        configure(withoutAssets);
        // Append FALSE erases the old zips as soon as configure runs, before anything is logged.
        for (int i = 0; i <= 5; i++) assertFalse(log("Mon.log." + i + ".zip").exists());
        ILogs.IMonitoringManager.LogMonitoring("kept", "Card", "check");
        ILogs.IDebugManager.LogDebug("lost", "Card", "check");
        // The file holds only the new entry in the custom "[%c] %m%n" pattern, so the "old"
        // content is gone.
        assertEquals("[MonitoringLogger] (Card.java) check: kept" + System.lineSeparator() + System.lineSeparator(), read("Mon.log"));
        // A logger the configuration lacks writes to the console with this prefix instead of
        // failing.
        assertTrue(console.toString().contains("REDIRECTED to console -> (Card.java) check: lost"));
        ILogs.IMemoryManager.LogMemory("first", "Card", "check");
        assertTrue(console.toString().contains("(Card.java) check: first"));

        HashMap<String, String> consoleProps = new HashMap<>();
        consoleProps.put("Target", "System.out");
        HashMap<String, String> layout = new HashMap<>();
        layout.put("ConversionPattern", "%-6p|%c|%m%n");
        // Builds an appender from a class name and properties directly; with %-6p the level "warn"
        // prints as "WARN" padded to six characters, "WARN  ", before the logger name "L" and the
        // message.
        new TraceFileAppender("org.apache.log4j.ConsoleAppender", consoleProps, new ConfigProvider(layout)).writeEntry("hello", "warn", "L");
        assertTrue(console.toString().contains("WARN  |L|hello"));
    }
}
