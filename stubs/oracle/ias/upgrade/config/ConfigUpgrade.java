// Stand-in for the Upgrade Assistant's ConfigUpgrade: the base of a configuration upgrade plug-in.
// The host sets the component settings through the setters before it runs the plug-in.
package oracle.ias.upgrade.config;

import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

public abstract class ConfigUpgrade {

    protected List<ConfigUpgradeItem> m_upgradeItems;

    private final String m_pluginName;
    private final Logger m_logger;
    private String m_componentDestApplDir;
    private String m_componentDestTarget;
    private boolean m_retainPorts;

    public ConfigUpgrade(String pluginName, String displayName) {
        m_pluginName = pluginName;
        m_logger = Logger.getLogger(pluginName);
    }

    public abstract void createUpgradeItems() throws UpgradeException;

    public abstract void doUpgrade(UpgradeProgress progress) throws UpgradeException;

    public abstract String[] getPostUpgradeText() throws UpgradeException;

    public Logger getLogger() {
        return m_logger;
    }

    public String getComponentName() {
        return m_pluginName;
    }

    public String getComponentDestApplDir() {
        return m_componentDestApplDir;
    }

    public void setComponentDestApplDir(String componentDestApplDir) {
        m_componentDestApplDir = componentDestApplDir;
    }

    public String getComponentDestTarget() {
        return m_componentDestTarget;
    }

    public void setComponentDestTarget(String componentDestTarget) {
        m_componentDestTarget = componentDestTarget;
    }

    public boolean isRetainPorts() {
        return m_retainPorts;
    }

    public void setRetainPorts(boolean retainPorts) {
        m_retainPorts = retainPorts;
    }

    public void logStartUpgradeItem(String name) {
        m_logger.log(ODLLevel.NOTIFICATION, "Starting upgrade item: " + name);
    }

    public void logFinishUpgradeItem(String name) {
        m_logger.log(ODLLevel.NOTIFICATION, "Finished upgrade item: " + name);
    }
}
