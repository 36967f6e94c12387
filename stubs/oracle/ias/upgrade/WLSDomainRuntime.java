// Stand-in for the Upgrade Assistant's WLSDomainRuntime: the domain configuration as the WebLogic
// domain runtime MBean server serves it.
package oracle.ias.upgrade;

import oracle.ias.upgrade.exception.UpgradeException;

public class WLSDomainRuntime {

    protected WLSMBean m_domainConfiguration;

    public WLSDomainRuntime() throws UpgradeException {
        m_domainConfiguration = WLSMBean.connect("weblogic.management.mbeanservers.domainruntime",
                "com.bea:Name=DomainRuntimeService,"
                + "Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean")
                .getBeanAttribute("DomainConfiguration");
    }
}
