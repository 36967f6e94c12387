// Stand-in for the Upgrade Assistant's DataSourceInfo: a WebLogic JDBC system resource, whose
// parameters are kept in the resource bean as "DataSourceParams.NAME", "DriverParams.NAME",
// "DriverParams.Properties.NAME" and "ConnectionPoolParams.NAME".
package oracle.ias.upgrade;

import java.util.Arrays;

import javax.management.ObjectName;

import oracle.ias.upgrade.exception.UpgradeException;

public class DataSourceInfo {

    public String m_name;
    private final WLSMBean m_resource;

    DataSourceInfo(WLSMBean resource) {
        m_resource = resource;
        m_name = resource.m_objectName.getKeyProperty("Name");
    }

    /** Creates a JDBC system resource of that name in the edit session; the flag is not used here. */
    public DataSourceInfo(WLSEdit editDomain, String name, boolean flag) throws UpgradeException {
        this(new WLSMBean(editDomain.m_domain.m_connection,
                (ObjectName) editDomain.m_domain.invoke("createJDBCSystemResource", name)));
    }

    public DataSourceInfo(ObjectName objectName, WLSDomainRuntime domain) {
        this(new WLSMBean(domain.m_domainConfiguration.m_connection, objectName));
    }

    public void setDataSourceParam(String name, Object value) throws UpgradeException {
        m_resource.setObjectAttribute("DataSourceParams." + name, value);
    }

    public void setDriverParam(String name, String value) throws UpgradeException {
        m_resource.setObjectAttribute("DriverParams." + name, value);
    }

    public void setDriverProperty(String name, String value) throws UpgradeException {
        m_resource.setObjectAttribute("DriverParams.Properties." + name, value);
    }

    public void setPoolParam(String name, Object value) throws UpgradeException {
        m_resource.setObjectAttribute("ConnectionPoolParams." + name, value);
    }

    public void addTarget(WLSMBean target) throws UpgradeException {
        ObjectName[] targets = (ObjectName[]) m_resource.getObjectAttribute("Targets");
        ObjectName[] newTargets = Arrays.copyOf(targets, targets.length + 1);
        newTargets[targets.length] = target.m_objectName;
        m_resource.setObjectAttribute("Targets", newTargets);
    }

    public String[] getDataSourceParamStrings(String name) throws UpgradeException {
        String[] values = (String[]) m_resource.getObjectAttribute("DataSourceParams." + name);
        return values == null ? new String[0] : values;
    }
}
