/*
 * Merges the 10g CA certificate store into the 11g config.xml as one upgrade item. The constructor
 * takes both file locations and the logger from OIFConfigUpgrade. doUpgrade parses both files and
 * has MigrateUtils.copyConfigs10gTo11g copy the 10g settings into the 11g tree, then writes that
 * tree back over config.xml. Any failure is logged at ERROR and rethrown as an UpgradeException
 * that wraps the cause.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Element;

/**
 * Carries the trusted CA certificates of the 10g CA certificate store into
 * the 11g config.xml.
 */
public class CACertStoreUpgradeItem extends OIFUpgradeItem {

    private static final String THIS_CLASS_NAME = "oracle.ias.upgrade.config.oif.CACertStoreUpgradeItem";
    private static final String THIS_UPGRADE_ITEM_NAME = "OIF CA Certificate Store";

    private OIFConfigUpgrade m_configUpgrade;
    private Logger m_logger;

    private File oif10gCACertStoreFile;
    private File oif11gConfigFile;

    public CACertStoreUpgradeItem(OIFConfigUpgrade upgrade) {
        super(THIS_UPGRADE_ITEM_NAME, upgrade.getOif10gCACertStoreFile().getAbsolutePath());
        m_configUpgrade = upgrade;
        m_logger = upgrade.getLogger();
        oif10gCACertStoreFile = upgrade.getOif10gCACertStoreFile();
        oif11gConfigFile = upgrade.getOif11gConfigFile();
    }

    @Override
    public void doUpgrade() throws UpgradeException {
        m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
        try {
            Element inputRoot = MigrateUtils.parseDocument(oif10gCACertStoreFile);
            // config.xml is parsed from disk on every run, so the merge builds on whatever items
            // run before it have already written there.
            Element outputRoot = MigrateUtils.parseDocument(oif11gConfigFile);
            MigrateUtils.copyConfigs10gTo11g(inputRoot, outputRoot, m_logger);
            MigrateUtils.writeDocument(outputRoot, oif11gConfigFile);
        } catch (Exception e) {
            m_logger.log(ODLLevel.ERROR, e.getMessage());
            throw new UpgradeException(e.getMessage(), e);
        }
        m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
    }
}
