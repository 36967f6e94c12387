/*
 * Runs the plug-in on a fresh sample in each test's own folder and checks the order of its items
 * and how it fails. A custom UpgradeProgress records the progress calls of a full run, and
 * deleting an optional 10g file shows which item is left out. Missing settings or files must make
 * createUpgradeItems fail with the resource bundle message for their key, while the details go to
 * the log, collected by a handler added to the plug-in's logger. tearDown stops WebLogic after
 * each test, including tests that never start it.
 */
package oracle.ias.upgrade.config.oif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 1 and 2: the plug-in checks its settings and files, then runs its items. */
public class OIFConfigUpgradeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SampleUpgrade sample;
    private final List<String> logged = new ArrayList<String>();
    private final Handler logHandler = new Handler() {
        public void publish(LogRecord record) {
            logged.add(record.getMessage());
        }
        public void flush() {
        }
        public void close() {
        }
    };

    @Before
    public void setUp() throws Exception {
        sample = new SampleUpgrade(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        sample.stopWebLogic();
    }

    @Test
    public void runsEachItemInOrder() throws Exception {
        sample.startWebLogic();
        OIFConfigUpgrade upgrade = sample.plugin();
        upgrade.createUpgradeItems();
        final List<String> progress = new ArrayList<String>();
        // The overrides record each count step as +n and each item name; processingConfigDoc does
        // not call the parent method.
        upgrade.doUpgrade(new UpgradeProgress() {
            @Override
            public void incCurrentCount(int count) {
                super.incCurrentCount(count);
                progress.add("+" + count);
            }
            @Override
            public void processingConfigDoc(String name) {
                progress.add(name);
            }
        });

        // One +1 comes before the first item and one after each of the 11 items, 12 in all. The
        // order puts the circle of trust and data store items before the password item, and the
        // SASSO item before the JSSE one.
        assertEquals(Arrays.asList("+1",
                "OIF Server Configuration Parameters", "+1",
                "OIF CA Certificate Store", "+1",
                "OIF Circle of Trust", "+1",
                "OIF Attribute Configuration Parameters", "+1",
                "OIF Data Store Configuration Parameters", "+1",
                "OIF ShareID Configuration Parameters", "+1",
                "OIF SASSO Keystore Password", "+1",
                "OIF JSSE Keystore Configuration Parameters", "+1",
                "OIF Passwords", "+1",
                "OIF Datasource Configuration Parameters", "+1",
                "OIF UA Completed", "+1"), progress);
        // A run without problems leaves no post-upgrade text, which the example runner prints as
        // none.
        assertNull(upgrade.getPostUpgradeText());
    }

    @Test
    public void leavesOutAttributeConfigWithoutTheTenGFile() throws Exception {
        sample.startWebLogic();
        assertTrue(sample.file("oracle_home/fed/conf/attr-config.xml").delete());

        List<String> itemNames = sample.run();

        assertFalse(itemNames.contains("OIF Attribute Configuration Parameters"));
        // 10 is the 11 items of a full run minus the attribute item.
        assertEquals(10, itemNames.size());
    }

    @Test
    public void missingSettingOrFileIsLoggedAndEndsInTheBundleMessage() throws Exception {
        OIFConfigUpgrade upgrade = sample.plugin();
        upgrade.getLogger().addHandler(logHandler);
        try {
            Environment.getEnvironment().setWlsHost(null);
            Environment.getEnvironment().setWlsPassword(null);
            // Both missing settings are logged by name, yet createUpgradeItems throws a single
            // summary message, so the checks go on past the first missing value.
            assertCreateFails(upgrade, "OIF_ALL_THE_REQUIRED_PARAMETERS_WERE_NOT_SUPPLIED");
            assertTrue(logged.contains(message("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE", "WLS HOST")));
            assertTrue(logged.contains(message("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE", "WLS PASSWORD")));

            // A new plug-in is built for each case, and the missing 10g file is logged as FILE
            // followed by its absolute path.
            upgrade = sample.plugin();
            assertTrue(sample.file("oracle_home/fed/conf/cot.xml").delete());
            assertCreateFails(upgrade, "OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE");
            assertTrue(logged.contains(message("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                    "FILE " + sample.file("oracle_home/fed/conf/cot.xml").getAbsolutePath())));

            // A new sample in a new folder is needed because the old one has lost cot.xml; this
            // case removes an 11g file instead.
            sample = new SampleUpgrade(tmp.newFolder());
            upgrade = sample.plugin();
            assertTrue(sample.file("stage/configuration/data-store.xml").delete());
            assertCreateFails(upgrade, "OIF_MISSING_REQUIRED_OIF_11G_DIR_OR_CONFIG_FILE");
        } finally {
            upgrade.getLogger().removeHandler(logHandler);
        }
    }

    @Test
    public void webLogicThatDoesNotAnswerEndsInTheEditServerMessage() throws Exception {
        // WebLogic is not started here, yet createUpgradeItems still succeeds; only doUpgrade
        // fails, with the edit MBean server message.
        OIFConfigUpgrade upgrade = sample.plugin();
        upgrade.createUpgradeItems();
        try {
            upgrade.doUpgrade(new UpgradeProgress());
            fail("no WebLogic listens on port " + sample.wlsPort);
        } catch (UpgradeException e) {
            assertEquals(ResourceBundleManager.getPluginsString("OIF_FAILED_TO_CONNECT_TO_EDIT_MBEAN_SERVER"),
                    e.getMessage());
        }
    }

    /**
     * fail throws an AssertionError, not an UpgradeException, so it is not caught below, and the
     * test fails when no exception comes.
     */
    private static void assertCreateFails(OIFConfigUpgrade upgrade, String key) {
        try {
            upgrade.createUpgradeItems();
            fail("expected " + key);
        } catch (UpgradeException e) {
            assertEquals(ResourceBundleManager.getPluginsString(key), e.getMessage());
        }
    }

    private static String message(String key, String arg) {
        return ResourceBundleManager.getPluginsString(key, new Object[] {arg});
    }
}
