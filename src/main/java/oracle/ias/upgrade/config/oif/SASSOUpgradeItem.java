/*
 * Takes the keystore password from the 10g SASSO configuration and proves it by loading the SASSO
 * keystore with it. Only then does it store the password on the plug-in through
 * setSassoKeystorePassword, for the JSSE keystore item that runs later. Both file locations come
 * from OIFConfigUpgrade at construction. Any failure, from parsing to loading, is reported with
 * one message that names both files.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the SASSO keystore password of the 10g sasso_config.xml, checks it
 * against the SASSO keystore and hands it on to the JSSE keystore upgrade.
 */
public class SASSOUpgradeItem extends OIFUpgradeItem {

    private static final String THIS_CLASS_NAME = "oracle.ias.upgrade.config.oif.SASSOUpgradeItem";
    private static final String THIS_UPGRADE_ITEM_NAME = "OIF SASSO Keystore Password";

    private OIFConfigUpgrade m_configUpgrade;
    private Logger m_logger;

    private File oif10gSASSOConfigFile;
    private File oif10gSASSOKeystoreFile;

    public SASSOUpgradeItem(OIFConfigUpgrade upgrade) {
        super(THIS_UPGRADE_ITEM_NAME, upgrade.getOif10gSASSOConfigFile().getAbsolutePath());
        m_configUpgrade = upgrade;
        m_logger = upgrade.getLogger();
        oif10gSASSOConfigFile = upgrade.getOif10gSASSOConfigFile();
        oif10gSASSOKeystoreFile = upgrade.getOif10gSASSOKeystoreFile();
    }

    @Override
    public void doUpgrade() throws UpgradeException {
        m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
        try {
            Element inputRoot = MigrateUtils.parseDocument(oif10gSASSOConfigFile);
            String keystorePassword = null;
            NodeList configNodes = MigrateUtils.getChildElementsByTagName10g(inputRoot, "Config");
            // The search stops at the first Config that yields the property. If none does, the
            // password stays null and toCharArray throws, which ends in the same error as a wrong
            // password.
            for (int i = 0; i < configNodes.getLength() && keystorePassword == null; i++) {
                keystorePassword = MigrateUtils.getPropertyValueConfig10g((Element)configNodes.item(i), "keystorepassword");
            }

            KeyStore keystore = KeyStore.getInstance("JKS");
            FileInputStream fis = new FileInputStream(oif10gSASSOKeystoreFile);
            try {
                // Loading a JKS store checks its integrity with the password, so a wrong password
                // makes load throw instead of returning.
                keystore.load(fis, keystorePassword.toCharArray());
            } finally {
                // The stream is closed whether or not loading succeeds.
                fis.close();
            }
            m_configUpgrade.setSassoKeystorePassword(keystorePassword);
        } catch (Exception e) {
            String errorMessage = "Cannot open the SASSO keystore " + oif10gSASSOKeystoreFile.getAbsolutePath()
                    + " with the password of " + oif10gSASSOConfigFile.getAbsolutePath() + ": " + e.getMessage();
            m_logger.log(ODLLevel.ERROR, errorMessage);
            throw new UpgradeException(errorMessage, e);
        }
        m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
    }
}
