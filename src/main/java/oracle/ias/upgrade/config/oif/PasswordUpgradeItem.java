/*
 * Writes credentials into the domain credential store through JMX, relying on running after the
 * circle of trust and data store items, as the plug-in orders them. It reads the username and
 * password maps that COTUpgradeItem fills. When the plug-in's user datastore type is ldap, it also
 * reads the bind user and password from the 10g data-store.xml. Each credential goes through
 * createCredential, which invokes the credential store MBean's createCredential operation over the
 * connection from the plug-in's JMX domain connector. Failures are logged at ERROR and rethrown as
 * UpgradeException.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores the passwords that the items before it gathered (the peer providers'
 * HTTP basic authentication and the LDAP user store's bind user) in the
 * domain's credential store, map OIF.
 */
public class PasswordUpgradeItem extends OIFUpgradeItem {

    private static final String THIS_CLASS_NAME = "oracle.ias.upgrade.config.oif.PasswordUpgradeItem";
    private static final String THIS_UPGRADE_ITEM_NAME = "OIF Passwords";

    private static final String CREDENTIAL_MAP = "OIF";

    private OIFConfigUpgrade m_configUpgrade;
    private Logger m_logger;

    private File oif10gDatastoreFile;

    public PasswordUpgradeItem(OIFConfigUpgrade upgrade) {
        super(THIS_UPGRADE_ITEM_NAME, upgrade.getOif10gDatastoreFile().getAbsolutePath());
        m_configUpgrade = upgrade;
        m_logger = upgrade.getLogger();
        oif10gDatastoreFile = upgrade.getOif10gDatastoreFile();
    }

    @Override
    public void doUpgrade() throws UpgradeException {
        m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
        try {
            MBeanServerConnection connection = m_configUpgrade.getJmxDomainConnector().getMBeanServerConnection();
            ObjectName credentialStore = new ObjectName("com.oracle.jps:type=JpsCredentialStore");

            // Only providers with a username get a credential. A password whose provider has no
            // username is never stored, and a username without a password is sent with a null
            // password.
            for (Map.Entry<String, String> username : m_configUpgrade.getHttpBasicAuthUsernames().entrySet()) {
                String providerID = username.getKey();
                createCredential(connection, credentialStore, providerID, username.getValue(),
                        m_configUpgrade.getHttpBasicAuthPasswords().get(providerID));
            }

            // Any other type, such as the sample's rdbms or the none that an LDAP store without
            // settings becomes, stores no LDAP credential.
            if ("ldap".equals(m_configUpgrade.getUserDatastoreType())) {
                Element inputRoot = MigrateUtils.parseDocument(oif10gDatastoreFile);
                Element userDiscProvElt = MigrateUtils.getDiscProvElement10g(inputRoot, "UserDiscovery");
                Element dependencyElt = MigrateUtils.getDependencyElement10g(userDiscProvElt, "setLDAPConnectionManager");
                // The OID connection manager is looked up only when no LDAP one is found.
                if (dependencyElt == null)
                    dependencyElt = MigrateUtils.getDependencyElement10g(userDiscProvElt, "setOIDConnectionManager");
                String username = null;
                String password = null;
                NodeList paramList = MigrateUtils.getChildElementsByTagName10g(dependencyElt, "param");
                // If a setter appears twice, the last value wins; a setter that is absent leaves
                // its value null.
                for (int i = 0; i < paramList.getLength(); i++) {
                    Element paramElement = (Element) paramList.item(i);
                    String setter = paramElement.getAttribute("setter");
                    if ("setUsername".equals(setter)) {
                        username = paramElement.getTextContent();
                    } else if ("setPassword".equals(setter)) {
                        password = paramElement.getTextContent();
                    }
                }
                createCredential(connection, credentialStore, "userldap", username, password);
            }
        } catch (Exception e) {
            m_logger.log(ODLLevel.ERROR, e.getMessage());
            throw new UpgradeException(e.getMessage(), e);
        }
        m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
    }

    /**
     * The operation's five String arguments are map, key, user, password and description; for key
     * userldap, the description is OIF credential userldap. The signature array names
     * java.lang.String for each argument so the MBean server can match the operation. Only the
     * user name, not the password, is traced.
     */
    private void createCredential(MBeanServerConnection connection, ObjectName credentialStore, String key,
                                  String username, String password) throws Exception {
        m_logger.log(ODLLevel.TRACE, "Creating credential " + CREDENTIAL_MAP + "/" + key + " for user " + username);
        String s = String.class.getName();
        connection.invoke(credentialStore, "createCredential",
                new Object[] {CREDENTIAL_MAP, key, username, password, "OIF credential " + key},
                new String[] {s, s, s, s, s});
    }
}
