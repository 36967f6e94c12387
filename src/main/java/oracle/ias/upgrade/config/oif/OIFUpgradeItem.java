/*
 * Abstract base for OIF upgrade items: it hands a name and path to ConfigUpgradeItem and leaves
 * doUpgrade to subclasses.
 */
package oracle.ias.upgrade.config.oif;

import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

public abstract class OIFUpgradeItem extends ConfigUpgradeItem  {

    public OIFUpgradeItem(String name, String path) {
        super(name, path);
    }
    
    public abstract void doUpgrade() throws UpgradeException;
    
}
