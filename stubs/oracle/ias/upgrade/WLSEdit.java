// Stand-in for the Upgrade Assistant's WLSEdit: an edit session on the WebLogic domain, through the
// edit MBean server.
package oracle.ias.upgrade;

import javax.management.ObjectName;

import oracle.ias.upgrade.exception.UpgradeException;

public class WLSEdit {

    private final WLSMBean m_configurationManager;
    WLSMBean m_domain;

    public WLSEdit() throws UpgradeException {
        m_configurationManager = WLSMBean.connect("weblogic.management.mbeanservers.edit",
                "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean")
                .getBeanAttribute("ConfigurationManager");
    }

    public void start() throws UpgradeException {
        ObjectName domain = (ObjectName) m_configurationManager.invoke("startEdit", 0, 0);
        m_domain = new WLSMBean(m_configurationManager.m_connection, domain);
    }

    public void commit() throws UpgradeException {
        m_configurationManager.invoke("save");
        m_configurationManager.invoke("activate", 0L);
    }

    public void rollback() throws UpgradeException {
        m_configurationManager.invoke("cancelEdit");
    }

    public DataSourceInfo lookupJDBC(String name) throws UpgradeException {
        WLSMBean resource = lookup("lookupJDBCSystemResource", name);
        return resource == null ? null : new DataSourceInfo(resource);
    }

    public WLSMBean lookupTarget(String name) throws UpgradeException {
        return lookup("lookupServer", name);
    }

    private WLSMBean lookup(String operation, String name) throws UpgradeException {
        ObjectName objectName = (ObjectName) m_domain.invoke(operation, name);
        return objectName == null ? null : new WLSMBean(m_domain.m_connection, objectName);
    }
}
