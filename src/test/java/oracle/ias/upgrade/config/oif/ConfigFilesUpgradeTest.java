/*
 * Checks the 11g files that upgrade items leave behind on a sample 10g and 11g layout. The
 * BeforeClass method runs the whole plug-in once against WebLogic in a class-wide folder, and most
 * tests only read that run's results through SampleUpgrade's configProperty, configList and root
 * helpers. Tests that need a changed sample build their own in the per-test folder, edit it, call
 * createUpgradeItems and run one item directly, without starting WebLogic. WebLogic is stopped
 * once, after all tests.
 */
package oracle.ias.upgrade.config.oif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** Jobs 3 to 8 and 13: what one run on the sample leaves in the 11g files. */
public class ConfigFilesUpgradeTest {

    /**
     * The class rule keeps one folder for the whole class, so the shared run's files stay readable
     * by every test, while tmp below is new for each test.
     */
    @ClassRule
    public static TemporaryFolder runDir = new TemporaryFolder();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static SampleUpgrade run;
    private static OIFConfigUpgrade upgrade;

    @BeforeClass
    public static void runTheSample() throws Exception {
        run = new SampleUpgrade(runDir.getRoot());
        run.startWebLogic();
        upgrade = run.plugin();
        // The full run needs WebLogic, started above, and createUpgradeItems before doUpgrade.
        upgrade.createUpgradeItems();
        upgrade.doUpgrade(new oracle.ias.upgrade.UpgradeProgress());
    }

    @AfterClass
    public static void stopWebLogic() throws Exception {
        run.stopWebLogic();
    }

    @Test
    public void serverConfig() throws Exception {
        // 7777 is the port kept by the shared run; portsAreKeptOnlyWhenRetained shows that the
        // same sample with retainPorts false gives 7499.
        assertEquals("7777", run.configProperty("ServerConfig", "port"));
        assertEquals("https://idp.example.test/fed/idp", run.configProperty("ServerConfig", "providerid"));
        assertEquals("true", run.configProperty("ServerConfig", "soapsslenabled"));
        // the larger of the IdP and SP values
        assertEquals("600", run.configProperty("ServerConfig", "requesttimeout"));
        // With the 900 in the 10g config.xml replaced by 600, the test below gets 100 instead, the
        // smaller IdP drift its name speaks of.
        assertEquals("900", run.configProperty("ServerConfig", "serverclockdrift"));
        // IdP settings spread over the protocol Configs
        assertEquals("true", run.configProperty("IdpLiberty12", "forceconsent"));
        assertEquals("true", run.configProperty("IdpSAML20", "forceconsent"));
        assertEquals("https://idp.example.test/fed/consent", run.configProperty("IdpSAML20", "forceconsenturl"));
        assertEquals("false", run.configProperty("SpSAML20", "saml20enabled"));
        // property sets rebuilt as lists, SAML 2.0 SSO bindings split, new default added
        assertEquals(Arrays.asList("httppost", "artifact"), run.configList("IdpSAML20", "ssobindings"));
        assertEquals(Arrays.asList("httppost", "httpredirect"), run.configList("IdpSAML20", "authnreqbindings"));
    }

    @Test
    public void portsAreKeptOnlyWhenRetained() throws Exception {
        SampleUpgrade sample = new SampleUpgrade(tmp.getRoot());
        sample.retainPorts = false;
        OIFConfigUpgrade notRetaining = sample.plugin();
        notRetaining.createUpgradeItems();
        // Only the server config item runs here, so only ServerConfig values in config.xml are
        // checked.
        new ServerConfigUpgradeItem(notRetaining).doUpgrade();

        // The port is 7499 instead of the shared run's 7777, while providerid is carried over as
        // before.
        assertEquals("7499", sample.configProperty("ServerConfig", "port"));
        assertEquals("https://idp.example.test/fed/idp", sample.configProperty("ServerConfig", "providerid"));
    }

    @Test
    public void spClockDriftLeftAtItsDefaultKeepsTheSmallerIdpDrift() throws Exception {
        SampleUpgrade sample = new SampleUpgrade(tmp.getRoot());
        // The edit replaces text in the sample's 10g file before the plug-in is built from it.
        sample.edit("oracle_home/fed/conf/config.xml", ">900<", ">600<");
        OIFConfigUpgrade upgrade = sample.plugin();
        upgrade.createUpgradeItems();
        new ServerConfigUpgradeItem(upgrade).doUpgrade();

        assertEquals("100", sample.configProperty("ServerConfig", "serverclockdrift"));
    }

    @Test
    public void caCertStore() throws Exception {
        assertEquals(Arrays.asList("MIIBexampleRootCA1", "MIIBexampleRootCA2"),
                run.configList("CACertStore", "trustedcacerts"));
    }

    @Test
    public void circleOfTrust() throws Exception {
        Element cot = run.root("stage/configuration/cot.xml");
        Element sp1 = peerProviderConfig(cot, "https://sp1.example.test/fed/sp");
        assertEquals("true", MigrateUtils.getPropertyValueConfig11g(sp1, "enabled"));
        assertEquals("Partner SP one", MigrateUtils.getPropertyValueConfig11g(sp1, "description"));
        // The basic authentication pair is not written into the 11g Config; it is checked in the
        // plug-in's maps below.
        assertFalse(MigrateUtils.propertyExistsInConfig11g(sp1, "httpbasicauthusername"));
        assertFalse(MigrateUtils.propertyExistsInConfig11g(sp1, "httpbasicauthpassword"));
        Element sp2 = peerProviderConfig(cot, "https://sp2.example.test/fed/sp");
        // sp2's description gets type string, the default the circle of trust item writes when the
        // 10g property has no type.
        assertEquals("string", MigrateUtils.getPropertyTypeInConfig11g(sp2, "description"));
        // the basic-auth credentials are kept aside for the password item
        assertEquals(Collections.singletonMap("https://sp1.example.test/fed/sp", "sp1user"),
                upgrade.getHttpBasicAuthUsernames());
        assertEquals(Collections.singletonMap("https://sp1.example.test/fed/sp", "sp1secret"),
                upgrade.getHttpBasicAuthPasswords());
    }

    @Test
    public void attributeFiltersAndMappings() throws Exception {
        Element sp1 = peerProviderConfig(run.root("stage/configuration/cot.xml"), "https://sp1.example.test/fed/sp");
        // Filters and mappings are nested property maps, reached one name at a time:
        // attr-value-filters, then the attribute mail, then filters, then entry 1.
        Element mail = MigrateUtils.getPropertiesMapInConfig11g(
                MigrateUtils.getPropertiesMapInConfig11g(sp1, "attr-value-filters"), "mail");
        assertEquals("or", MigrateUtils.getPropertyValueConfig11g(mail, "condition-operator"));
        Element filter = MigrateUtils.getPropertiesMapInConfig11g(
                MigrateUtils.getPropertiesMapInConfig11g(mail, "filters"), "1");
        assertEquals("ends-with", MigrateUtils.getPropertyValueConfig11g(filter, "condition"));
        Element role = MigrateUtils.getPropertiesMapInConfig11g(
                MigrateUtils.getPropertiesMapInConfig11g(sp1, "attr-value-mappings"), "role");
        assertEquals("true", MigrateUtils.getPropertyValueConfig11g(role, "send-unmapped-values"));
        Element mapping = MigrateUtils.getPropertiesMapInConfig11g(
                MigrateUtils.getPropertiesMapInConfig11g(role, "mappings"), "1");
        assertEquals("Administrator", MigrateUtils.getPropertyValueConfig11g(mapping, "external-value"));
    }

    @Test
    public void dataStores() throws Exception {
        Element dataStore = run.root("stage/configuration/data-store.xml");
        assertEquals("oracle.security.fed.jvt.discovery.model.user.RDBMSUserDiscoveryProvider",
                className(MigrateUtils.getDiscProvElement11g(dataStore, "UserDiscovery")));
        assertEquals("jdbc/fedUserDS", run.configProperty("datastore", "userrdbmsjndiname"));
        assertEquals("FED_USERS", run.configProperty("datastore", "userrdbmstablename"));
        assertEquals("oif-server-10g", run.configProperty("datastore", "fedserverid"));
        // Type rdbms means the password item stores no LDAP bind credential in this run.
        assertEquals("rdbms", upgrade.getUserDatastoreType());
        // The federation store is reached through the first dependency at each of two levels below
        // the ProviderFederationDiscovery provider.
        Element federationStore = (Element) MigrateUtils.getDependencyDiscProvsElement11g((Element)
                MigrateUtils.getDependencyDiscProvsElement11g(
                        MigrateUtils.getDiscProvElement11g(dataStore, "ProviderFederationDiscovery")).item(0)).item(0);
        assertEquals("oracle.security.fed.jvt.discovery.model.user.NameFormatProviderFederationDiscoveryProvider",
                className(federationStore));
    }

    @Test
    public void ldapUserStoreWithoutItsSettingsBecomesTheShadowStore() throws Exception {
        SampleUpgrade sample = new SampleUpgrade(tmp.getRoot());
        sample.edit("oracle_home/fed/conf/data-store.xml", "RDBMSUserDiscoveryProvider", "LDAPUserDiscoveryProvider");
        // The edit turns the sample's RDBMS user store into an LDAP one whose only connection
        // setting is setServerUrls with the text null. The data store item then writes the shadow
        // provider and sets the type to none.
        sample.edit("oracle_home/fed/conf/data-store.xml", "setRDBMSConnectionManager\">",
                "setLDAPConnectionManager\"><param setter=\"setServerUrls\">null</param>");
        OIFConfigUpgrade ldap = sample.plugin();
        ldap.createUpgradeItems();
        new DatastoreUpgradeItem(ldap).doUpgrade();

        assertEquals("oracle.security.fed.jvt.discovery.model.user.ShadowUserDiscoveryProvider",
                className(MigrateUtils.getDiscProvElement11g(sample.root("stage/configuration/data-store.xml"),
                        "UserDiscovery")));
        assertEquals("none", ldap.getUserDatastoreType());
    }

    @Test
    public void shareIDSettings() throws Exception {
        assertEquals(".example.test", run.configProperty("ShareID", "cookiedomain"));
        assertEquals("3600", run.configProperty("ShareID", "sessiontimeout"));
        // oblixlegacymode is not carried into the 11g ShareID Config.
        assertNull(run.configProperty("ShareID", "oblixlegacymode"));
    }

    @Test
    public void upgradeCompleted() throws Exception {
        assertEquals("true", run.configProperty("ServerConfig", "rdbmsconfigsave"));
    }

    /**
     * Returns the first Config child, in the 11g namespace, of the peer provider that has this
     * providerID in the 11g cot.xml.
     */
    private static Element peerProviderConfig(Element cot, String providerID) {
        return (Element) MigrateUtils.getChildElementsByTagName11g(
                MigrateUtils.getCOTPeerProviderElement11g(cot, providerID), SampleUpgrade.NS, "Config").item(0);
    }

    /**
     * Returns the text of the first ClassName child of a discovery provider element.
     */
    private static String className(Element discoveryProvider) {
        return MigrateUtils.getChildElementsByTagName11g(discoveryProvider, SampleUpgrade.NS, "ClassName")
                .item(0).getTextContent();
    }
}
