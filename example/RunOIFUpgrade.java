// Does the Upgrade Assistant's part for the OIF plug-in: reads the settings from a properties file
// (paths relative to it), fills the Environment and the plug-in's component settings, and runs the
// plug-in as the Upgrade Assistant does.
//
//   java -cp target/classes RunOIFUpgrade path/to/upgrade.properties
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.oif.OIFConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

public class RunOIFUpgrade {

    /**
     * Expects the properties file path as args[0]; with no argument, the array access throws
     * before anything is read. Exceptions other than UpgradeException, such as an unreadable
     * properties file, leave main uncaught.
     */
    public static void main(String[] args) throws Exception {
        File propertiesFile = new File(args[0]);
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(propertiesFile)) {
            settings.load(in);
        }
        // Relative path settings are resolved against the properties file's folder, not the
        // working directory. The absolute form is taken first because getParentFile of a bare name
        // such as upgrade.properties is null.
        File dir = propertiesFile.getAbsoluteFile().getParentFile();

        Environment env = Environment.getEnvironment();
        env.setWlsHost(settings.getProperty("wls.host"));
        env.setWlsPort(settings.getProperty("wls.port"));
        env.setWlsUserName(settings.getProperty("wls.username"));
        env.setWlsPassword(settings.getProperty("wls.password"));
        env.setSrcOracleHome(path(dir, settings.getProperty("src.oracle.home")));
        env.setDestInstanceHome(path(dir, settings.getProperty("dest.instance.home")));

        // Component settings go onto the plug-in before createUpgradeItems, and createUpgradeItems
        // must come before doUpgrade, as the tests also do.
        OIFConfigUpgrade upgrade = new OIFConfigUpgrade("OIF", "Oracle Identity Federation");
        upgrade.setComponentDestApplDir(path(dir, settings.getProperty("dest.appl.dir")));
        upgrade.setComponentDestTarget(settings.getProperty("dest.target"));
        // A missing retain.ports, or any value other than true in any letter case, gives false.
        upgrade.setRetainPorts(Boolean.parseBoolean(settings.getProperty("retain.ports")));
        try {
            upgrade.createUpgradeItems();
            upgrade.doUpgrade(new UpgradeProgress());
            String[] postUpgradeText = upgrade.getPostUpgradeText();
            System.out.println("Post-upgrade text: "
                    + (postUpgradeText == null ? "none" : String.join("\n", postUpgradeText)));
        } catch (UpgradeException e) {
            System.out.println("Upgrade failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * A missing setting stays null instead of becoming the folder itself; for example, dir /work
     * and setting oracle_home give /work/oracle_home.
     */
    private static String path(File dir, String setting) {
        return setting == null ? null : new File(dir, setting).getPath();
    }
}
