package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.management.ObjectName;

import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weblogic.AdminServer;

/**
 * Does the Upgrade Assistant's part for the tests: a scratch copy of the sample input, the stand-in
 * WebLogic admin server on a free loopback port, and the plug-in set up and run as the host runs it.
 */
class SampleUpgrade {

    /**
     * Namespace of the 11g config.xml elements; configList matches the Property children of a
     * PropertiesList in it.
     */
    static final String NS = "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd";

    final File dir;
    AdminServer adminServer;
    int wlsPort;
    /**
     * Each plugin() call reads this, so a change applies only to plug-ins made after it.
     */
    boolean retainPorts = true;

    SampleUpgrade(File dir) throws IOException {
        this.dir = dir;
        Path sample = Paths.get("src/test/resources/sample");
        // Files.walk gives a directory before its contents, so each folder exists before a file is
        // copied into it. Files.copy replaces nothing, so dir must not already hold a file at any
        // of the sample's paths.
        try (Stream<Path> paths = Files.walk(sample)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The walk's root relativizes to the empty path and maps to dir itself;
                // sample/oracle_home/a.xml maps to dir/oracle_home/a.xml.
                Path copy = dir.toPath().resolve(sample.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(copy);
                else
                    Files.copy(path, copy);
            }
        }
        // Port 0 lets the system pick a free port; the socket closes here so the admin server can
        // bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            wlsPort = socket.getLocalPort();
        }
    }

    void startWebLogic() throws Exception {
        // The user and password must match what plugin() puts in the Environment; only oif_server1
        // becomes a target of OIF.
        adminServer = new AdminServer("localhost", wlsPort, "weblogic", "welcome1",
                Arrays.asList("AdminServer", "oif_server1"), Arrays.asList("oif_server1"));
        adminServer.start();
    }

    void stopWebLogic() throws Exception {
        if (adminServer != null)
            adminServer.stop();
    }

    /** The plug-in, created and given its settings as the host does. */
    OIFConfigUpgrade plugin() {
        // One Environment serves the whole process, so each call overwrites the settings of every
        // earlier SampleUpgrade. run() calls this right before the upgrade, so each run sees its
        // own port and paths.
        Environment env = Environment.getEnvironment();
        env.setWlsHost("localhost");
        env.setWlsPort(String.valueOf(wlsPort));
        env.setWlsUserName("weblogic");
        env.setWlsPassword("welcome1");
        env.setSrcOracleHome(file("oracle_home").getPath());
        env.setDestInstanceHome(file("instance").getPath());
        OIFConfigUpgrade upgrade = new OIFConfigUpgrade("OIF", "Oracle Identity Federation");
        upgrade.setComponentDestApplDir(file("stage").getPath());
        upgrade.setComponentDestTarget("oif_server1");
        upgrade.setRetainPorts(retainPorts);
        return upgrade;
    }

    /** Runs the whole upgrade; returns the names of the items in the order they ran. */
    List<String> run() throws Exception {
        final List<String> itemNames = new ArrayList<String>();
        OIFConfigUpgrade upgrade = plugin();
        // The items are created before doUpgrade runs them, as the host does.
        upgrade.createUpgradeItems();
        upgrade.doUpgrade(new UpgradeProgress() {
            @Override
            public void processingConfigDoc(String name) {
                // This replaces the base class's printing and keeps the names in the order the
                // plug-in reports them.
                itemNames.add(name);
            }
        });
        return itemNames;
    }

    File file(String path) {
        return new File(dir, path);
    }

    /** Replaces text in a file of the scratch copy. */
    void edit(String path, String text, String replacement) throws IOException {
        Path file = file(path).toPath();
        String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Failing here keeps an edit that no longer matches the sample from passing unnoticed;
        // replace then changes every occurrence.
        if (!content.contains(text))
            throw new IllegalArgumentException(text + " not in " + path);
        Files.write(file, content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
    }

    Element root(String path) throws Exception {
        return MigrateUtils.parseDocument(file(path));
    }

    /** The value of an 11g property of a Config in stage/configuration/config.xml. */
    String configProperty(String configName, String propertyName) throws Exception {
        Element config = MigrateUtils.getConfigElement11g(root("stage/configuration/config.xml"), configName);
        return MigrateUtils.getPropertyValueConfig11g(config, propertyName);
    }

    /** The values of an 11g PropertiesList of a Config in stage/configuration/config.xml. */
    List<String> configList(String configName, String listName) throws Exception {
        Element config = MigrateUtils.getConfigElement11g(root("stage/configuration/config.xml"), configName);
        return texts(MigrateUtils.getChildElementsByTagName11g(
                MigrateUtils.getPropertiesListInConfig11g(config, listName), NS, "Property"));
    }

    static List<String> texts(NodeList nodes) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++)
            texts.add(nodes.item(i).getTextContent());
        return texts;
    }

    /** An attribute of a bean in the stand-in's domain. */
    Object domain(String objectName, String attribute) throws Exception {
        return adminServer.getMBeanServer().getAttribute(new ObjectName(objectName), attribute);
    }

    /** The JDBC system resources in the stand-in's domain. */
    ObjectName[] jdbcSystemResources() throws Exception {
        return (ObjectName[]) domain("com.bea:Name=oif_domain,Type=Domain", "JDBCSystemResources");
    }
}
