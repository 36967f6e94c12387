/*
 * Runs the sample upgrade against a freshly started AdminServer in each test and reads back what
 * the run left there: the keystore settings of oif_server1, credentials on the JpsCredentialStore
 * bean and JDBC system resources for the user store. A test may first rewrite one input of the
 * scratch copy with edit(), then calls run() and checks the result through domain(),
 * configProperty() or jdbcSystemResources(). setUp must start the server before any run, because
 * plugin() points the Environment at sample.wlsPort.
 */
package oracle.ias.upgrade.config.oif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.Arrays;

import javax.management.ObjectName;

import oracle.ias.upgrade.exception.UpgradeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 9 to 12: what a run leaves in the stand-in WebLogic domain. */
public class WebLogicUpgradeTest {

    /**
     * This is the only server that startWebLogic lists as an OIF target; AdminServer also exists
     * in the domain but is not a target.
     */
    private static final String OIF_SERVER = "com.bea:Name=oif_server1,Type=Server";
    /**
     * Credentials are stored on this bean as attributes named map/key, each holding {user,
     * password}, so the tests read them as OIF/<key>.
     */
    private static final String CREDENTIAL_STORE = "com.oracle.jps:type=JpsCredentialStore";
    private static final String DATA_SOURCES = "oracle_home/j2ee/OC4J_FED/config/data-sources.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SampleUpgrade sample;

    /**
     * Each test gets a new folder and a new server, so every run starts from a domain with no JDBC
     * resources and no credentials.
     */
    @Before
    public void setUp() throws Exception {
        sample = new SampleUpgrade(tmp.getRoot());
        sample.startWebLogic();
    }

    @After
    public void tearDown() throws Exception {
        sample.stopWebLogic();
    }

    @Test
    public void sassoPasswordAndJsseKeystoreReachTheOifServers() throws Exception {
        sample.run();

        // The source keystore must be copied byte for byte, and both custom keystores of
        // oif_server1 must name the copy's absolute path with the sample's SASSO password.
        String keystore = sample.file("instance/config/fed/oifkeystore").getAbsolutePath();
        assertArrayEquals(Files.readAllBytes(sample.file("oracle_home/fed/shareid/oblix/config/keystore").toPath()),
                Files.readAllBytes(sample.file("instance/config/fed/oifkeystore").toPath()));
        assertEquals("CustomIdentityAndCustomTrust", sample.domain(OIF_SERVER, "KeyStores"));
        assertEquals(keystore, sample.domain(OIF_SERVER, "CustomIdentityKeyStoreFileName"));
        assertEquals(keystore, sample.domain(OIF_SERVER, "CustomTrustKeyStoreFileName"));
        assertEquals("welcome1", sample.domain(OIF_SERVER, "CustomIdentityKeyStorePassPhrase"));
        assertEquals("welcome1", sample.domain(OIF_SERVER, "CustomTrustKeyStorePassPhrase"));
        // AdminServer is not an OIF target, so its KeyStores must stay unset; an attribute that
        // was never set reads as null.
        assertNull(sample.domain("com.bea:Name=AdminServer,Type=Server", "KeyStores"));
    }

    @Test
    public void wrongSassoKeystorePasswordFailsNamingTheKeystore() throws Exception {
        // Only the password text in sasso_config.xml changes, so the run must end in an
        // UpgradeException whose message names the SASSO keystore's absolute path, and oif_server1
        // must keep no KeyStores value.
        sample.edit("oracle_home/sso/conf/sasso_config.xml", ">welcome1<", ">wrong<");
        try {
            sample.run();
            fail("the SASSO keystore opened with a wrong password");
        } catch (UpgradeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(
                    sample.file("oracle_home/sso/conf/keystore").getAbsolutePath()));
        }
        assertNull(sample.domain(OIF_SERVER, "KeyStores"));
    }

    @Test
    public void basicAuthPasswordsGoToTheCredentialStore() throws Exception {
        sample.run();

        assertArrayEquals(new String[] {"sp1user", "sp1secret"},
                (String[]) sample.domain(CREDENTIAL_STORE, "OIF/https://sp1.example.test/fed/sp"));
        assertNull(sample.domain(CREDENTIAL_STORE, "OIF/userldap"));
    }

    @Test
    public void ldapUserStoreGivesTheUserldapCredential() throws Exception {
        // These two edits turn the RDBMS user store into an OID one with a URL, a user and a
        // password. The URL must go to config.xml and the user and password to the userldap
        // credential, and no data source may be made.
        sample.edit("oracle_home/fed/conf/data-store.xml", "RDBMSUserDiscoveryProvider", "OIDUserDiscoveryProvider");
        sample.edit("oracle_home/fed/conf/data-store.xml", "<Dependency setter=\"setRDBMSConnectionManager\">",
                "<Dependency setter=\"setOIDConnectionManager\">"
                + "<param setter=\"setServerUrls\">ldap://oid.example.test:389</param>"
                + "<param setter=\"setUsername\">cn=orcladmin</param>"
                + "<param setter=\"setPassword\">ldapsecret</param>");
        sample.run();

        assertEquals("ldap://oid.example.test:389", sample.configProperty("datastore", "userldapserverurls"));
        assertArrayEquals(new String[] {"cn=orcladmin", "ldapsecret"},
                (String[]) sample.domain(CREDENTIAL_STORE, "OIF/userldap"));
        assertEquals(0, sample.jdbcSystemResources().length);
    }

    @Test
    public void rdbmsUserStoreGivesADataSource() throws Exception {
        sample.run();

        String dataSource = "com.bea:Name=fedUserDS,Type=JDBCSystemResource";
        assertArrayEquals(new ObjectName[] {new ObjectName(dataSource)}, sample.jdbcSystemResources());
        assertArrayEquals(new String[] {"jdbc/fedUserDS"},
                (String[]) sample.domain(dataSource, "DataSourceParams.JNDINames"));
        assertEquals("jdbc:oracle:thin:@//db1.example.test:1521/fed", sample.domain(dataSource, "DriverParams.Url"));
        assertEquals("oracle.jdbc.OracleDriver", sample.domain(dataSource, "DriverParams.DriverName"));
        assertEquals("fed", sample.domain(dataSource, "DriverParams.Properties.user"));
        // Here assertEquals(Object, Object) is chosen, with 20 boxed as an Integer, so the plug-in
        // must set MaxCapacity as an Integer and not as a String or a Long.
        assertEquals(20, sample.domain(dataSource, "ConnectionPoolParams.MaxCapacity"));
        assertArrayEquals(new ObjectName[] {new ObjectName(OIF_SERVER)},
                (ObjectName[]) sample.domain(dataSource, "Targets"));
    }

    @Test
    public void racAddressListGivesADataSourcePerAddressAndAMultiDataSource() throws Exception {
        // The two ADDRESS entries give fedUserDS_0 and fedUserDS_1. The first URL is built from
        // HOST rac1, PORT 1521 and SERVICE_NAME fed as jdbc:oracle:thin:@rac1:1521/fed. The multi
        // data source keeps the plain name and JNDI name and lists both members, comma-joined.
        sample.edit(DATA_SOURCES, "@//db1.example.test:1521/fed", "@(DESCRIPTION=(ADDRESS_LIST=(LOAD_BALANCE=on)"
                + "(ADDRESS=(PROTOCOL=TCP)(HOST=rac1)(PORT=1521))(ADDRESS=(PROTOCOL=TCP)(HOST=rac2)(PORT=1522)))"
                + "(CONNECT_DATA=(SERVICE_NAME=fed)))");
        sample.run();

        assertEquals("jdbc:oracle:thin:@rac1:1521/fed",
                sample.domain("com.bea:Name=fedUserDS_0,Type=JDBCSystemResource", "DriverParams.Url"));
        assertArrayEquals(new String[] {"jdbc/fedUserDS_1"}, (String[]) sample.domain(
                "com.bea:Name=fedUserDS_1,Type=JDBCSystemResource", "DataSourceParams.JNDINames"));
        String multi = "com.bea:Name=fedUserDS,Type=JDBCSystemResource";
        assertEquals("fedUserDS_0,fedUserDS_1", sample.domain(multi, "DataSourceParams.DataSourceList"));
        assertArrayEquals(new String[] {"jdbc/fedUserDS"},
                (String[]) sample.domain(multi, "DataSourceParams.JNDINames"));
    }

    @Test
    public void dataSourceAlreadyInTheDomainGetsANewNameAndJndiName() throws Exception {
        sample.run();
        // A second run from a fresh copy targets the same server. Copying wlsPort points its
        // Environment there, and because adminServer is shared, only sample's tearDown stops it.
        SampleUpgrade again = new SampleUpgrade(tmp.newFolder());
        again.wlsPort = sample.wlsPort;
        again.adminServer = sample.adminServer;
        again.run();

        // The name clash with the first run's fedUserDS makes the second run append 0 to the JNDI
        // name and write that name to config.xml.
        assertEquals("jdbc/fedUserDS0", again.configProperty("datastore", "userrdbmsjndiname"));
        ObjectName[] resources = sample.jdbcSystemResources();
        // createJDBCSystemResource appends to the domain's list, so the second run's resource sits
        // at index 1, under a name beginning with fedUserDS_.
        assertEquals(2, resources.length);
        assertNotEquals("fedUserDS", resources[1].getKeyProperty("Name"));
        assertTrue(resources[1].getKeyProperty("Name").startsWith("fedUserDS_"));
        assertArrayEquals(new String[] {"jdbc/fedUserDS0"},
                (String[]) sample.adminServer.getMBeanServer().getAttribute(resources[1], "DataSourceParams.JNDINames"));
    }

    @Test
    public void passwordAliasOrMissingUserGivesNoDataSource() throws Exception {
        // Each variant runs in its own copy against sample's server: first a password given as an
        // alias, then an empty user name. Neither may create a data source.
        for (String replacement : Arrays.asList("password=\"->fedAlias\"", "username=\"\"")) {
            SampleUpgrade run = new SampleUpgrade(tmp.newFolder());
            run.wlsPort = sample.wlsPort;
            run.edit(DATA_SOURCES, replacement.startsWith("password") ? "password=\"fedpassword\"" : "username=\"fed\"",
                    replacement);
            run.run();
        }
        assertEquals(0, sample.jdbcSystemResources().length);
    }
}
