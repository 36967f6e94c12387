// Stand-in for the Upgrade Assistant's ConfigUpgradeItem: one named step of a plug-in's upgrade.
package oracle.ias.upgrade.config;

public class ConfigUpgradeItem {

    private final String m_name;

    /** The path names the file the item upgrades; the stand-in keeps only the name. */
    public ConfigUpgradeItem(String name, String path) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /** The progress units the host counts for this item: one each. */
    public int getProgressUnits() {
        return 1;
    }
}
