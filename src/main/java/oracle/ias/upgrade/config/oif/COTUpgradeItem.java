/*
 * Merges the 10g cot.xml into the 11g cot.xml with a single parse and a single write of each file,
 * one property at a time. A provider already present in the 11g file, matched by providerID, gets
 * its properties put into its first Config child. Otherwise a new PeerProvider holding an empty
 * Config is appended to the root. The basic authentication values go into the plug-in's two maps
 * keyed by providerID, which PasswordUpgradeItem reads later. Failures are logged at ERROR and
 * rethrown as UpgradeException.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Carries each peer provider of the 10g circle of trust (cot.xml) with its
 * properties into the 11g cot.xml. The HTTP basic authentication user and
 * password are kept aside for the password upgrade.
 */
public class COTUpgradeItem extends OIFUpgradeItem {

    private static final String THIS_CLASS_NAME = "oracle.ias.upgrade.config.oif.COTUpgradeItem";
    private static final String THIS_UPGRADE_ITEM_NAME = "OIF Circle of Trust";

    private OIFConfigUpgrade m_configUpgrade;
    private Logger m_logger;

    private File oif10gCotFile;
    private File oif11gCotFile;

    public COTUpgradeItem(OIFConfigUpgrade upgrade) {
        super(THIS_UPGRADE_ITEM_NAME, upgrade.getOif10gCotFile().getAbsolutePath());
        m_configUpgrade = upgrade;
        m_logger = upgrade.getLogger();
        oif10gCotFile = upgrade.getOif10gCotFile();
        oif11gCotFile = upgrade.getOif11gCotFile();
    }

    @Override
    public void doUpgrade() throws UpgradeException {
        m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
        try {
            Element inputRoot = MigrateUtils.parseDocument(oif10gCotFile);
            Element outputRoot = MigrateUtils.parseDocument(oif11gCotFile);

            NodeList peerProviderNodes = MigrateUtils.getChildElementsByTagName10g(inputRoot, "PeerProvider");
            for (int i = 0; i < peerProviderNodes.getLength(); i++) {
                Element peerProviderElt = (Element)peerProviderNodes.item(i);
                String peerProviderID = peerProviderElt.getAttribute("providerID");

                Element peerProviderElement = MigrateUtils.getCOTPeerProviderElement11g(outputRoot, peerProviderID);
                Element configElement;
                if (peerProviderElement != null) {
                    configElement = (Element)MigrateUtils.getChildElementsByTagName11g(peerProviderElement,
                            "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Config").item(0);
                } else {
                    // New elements are made in the 11g namespace through the output document, so
                    // the new PeerProvider carries the providerID attribute and one Config child,
                    // both appended after any existing content.
                    peerProviderElement = outputRoot.getOwnerDocument().createElementNS(
                            "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PeerProvider");
                    peerProviderElement.setAttribute("providerID", peerProviderID);
                    outputRoot.appendChild(peerProviderElement);
                    configElement = outputRoot.getOwnerDocument().createElementNS(
                            "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Config");
                    peerProviderElement.appendChild(configElement);
                }

                NodeList propertyNodes = MigrateUtils.getChildElementsByTagName10g(peerProviderElt, "property");
                for (int j = 0; j < propertyNodes.getLength(); j++) {
                    Element propertyElt = (Element)propertyNodes.item(j);
                    String propertyName = propertyElt.getAttribute("name");
                    // getTextContent joins all the text found below the property element.
                    String propertyValue = propertyElt.getTextContent();
                    String propertyType = propertyElt.getAttribute("type");
                    // A property with no type attribute, for which getAttribute returns an empty
                    // string, is written with type string, as happens to sp2's description in the
                    // tests.
                    if (propertyType.length() == 0)
                        propertyType = "string";

                    if ("httpbasicauthusername".equals(propertyName)) {
                        // A later entry for the same providerID replaces an earlier one; in the
                        // sample, sp1 gives sp1user here and sp1secret below.
                        m_configUpgrade.getHttpBasicAuthUsernames().put(peerProviderID, propertyValue);
                    } else if ("httpbasicauthpassword".equals(propertyName)) {
                        m_configUpgrade.getHttpBasicAuthPasswords().put(peerProviderID, propertyValue);
                    } else {
                        MigrateUtils.putPropertyInConfig11g(configElement, propertyName, propertyValue, propertyType);
                    }
                }
            }

            // The output is written only after every provider is processed, so a failure midway
            // leaves the 11g cot.xml as it was on disk.
            MigrateUtils.writeDocument(outputRoot, oif11gCotFile);
        } catch (Exception e) {
            m_logger.log(ODLLevel.ERROR, e.getMessage());
            throw new UpgradeException(e.getMessage(), e);
        }
        m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
    }
}
