/*
 * Merges the 10g ShareID settings into the 11g config.xml the same way the CA certificate store
 * item does. Both locations and the logger come from OIFConfigUpgrade. doUpgrade parses the two
 * files, MigrateUtils.copyConfigs10gTo11g copies the settings into the 11g tree, and the tree is
 * written back over config.xml. Failures are logged at ERROR and rethrown as UpgradeException.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Element;

/**
 * Carries the settings of the 10g ShareID configuration (shareid-config.xml) into
 * the 11g config.xml.
 */
public class ShareIDUpgradeItem extends OIFUpgradeItem {

    private static final String THIS_CLASS_NAME = "oracle.ias.upgrade.config.oif.ShareIDUpgradeItem";
    private static final String THIS_UPGRADE_ITEM_NAME = "OIF ShareID Configuration Parameters";

    private OIFConfigUpgrade m_configUpgrade;
    private Logger m_logger;

    private File oif10gShareIDConfigFile;
    private File oif11gConfigFile;

    public ShareIDUpgradeItem(OIFConfigUpgrade upgrade) {
        super(THIS_UPGRADE_ITEM_NAME, upgrade.getOif10gShareIDConfigFile().getAbsolutePath());
        m_configUpgrade = upgrade;
        m_logger = upgrade.getLogger();
        oif10gShareIDConfigFile = upgrade.getOif10gShareIDConfigFile();
        oif11gConfigFile = upgrade.getOif11gConfigFile();
    }

    @Override
    public void doUpgrade() throws UpgradeException {
        m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
        try {
            Element inputRoot = MigrateUtils.parseDocument(oif10gShareIDConfigFile);
            // Both this item and the CA certificate store item rewrite config.xml, and each parses
            // it afresh, so the changes made by the earlier item are kept.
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
