// Stand-in for a WebLogic Server admin server: one in-memory domain served over JMX (the JDK's RMI
// connector, reached through weblogic.management.remote.iiop.ClientProvider) under the names of the
// edit and the domain runtime MBean servers. It holds only the beans and members that the plug-in
// and the Upgrade Assistant's WebLogic helpers call, and prints what each activation and each
// credential changed (never a password).
//
//   java weblogic.AdminServer HOST PORT USER PASSWORD SERVER[,SERVER...] OIF_TARGET[,OIF_TARGET...]
package weblogic;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

public class AdminServer {

    public static final String EDIT_SERVER = "weblogic.management.mbeanservers.edit";
    public static final String DOMAIN_RUNTIME_SERVER = "weblogic.management.mbeanservers.domainruntime";

    private final String m_host;
    private final int m_port;
    private final String m_user;
    private final String m_password;
    private final MBeanServer m_mbeanServer = MBeanServerFactory.newMBeanServer();
    private final Map<ObjectName, Bean> m_beans = new LinkedHashMap<ObjectName, Bean>();
    private final List<JMXConnectorServer> m_connectorServers = new ArrayList<JMXConnectorServer>();
    private final Bean m_domain;
    private Map<ObjectName, Map<String, Object>> m_editSnapshot;
    private Registry m_registry;

    public AdminServer(String host, int port, String user, String password, List<String> servers,
                       List<String> oifTargets) throws JMException {
        m_host = host;
        m_port = port;
        m_user = user;
        m_password = password;
        m_domain = createBean("com.bea:Name=oif_domain,Type=Domain", "oif_domain");
        List<ObjectName> serverNames = new ArrayList<ObjectName>();
        List<ObjectName> targetNames = new ArrayList<ObjectName>();
        for (String server : servers) {
            ObjectName serverName = createBean("com.bea:Name=" + server + ",Type=Server", server).m_name;
            serverNames.add(serverName);
            if (oifTargets.contains(server))
                targetNames.add(serverName);
        }
        Bean oif = createBean("com.bea:Name=OIF,Type=AppDeployment", "OIF");
        oif.m_attributes.put("ApplicationName", "OIF");
        oif.m_attributes.put("Targets", targetNames.toArray(new ObjectName[0]));
        m_domain.m_attributes.put("Servers", serverNames.toArray(new ObjectName[0]));
        m_domain.m_attributes.put("AppDeployments", new ObjectName[] {oif.m_name});
        m_domain.m_attributes.put("JDBCSystemResources", new ObjectName[0]);
        Bean configurationManager = createBean("com.bea:Name=ConfigurationManager,"
                + "Type=weblogic.management.mbeanservers.edit.ConfigurationManagerMBean", null);
        createBean("com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean", null)
                .m_attributes.put("ConfigurationManager", configurationManager.m_name);
        createBean("com.bea:Name=DomainRuntimeService,"
                + "Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean", null)
                .m_attributes.put("DomainConfiguration", m_domain.m_name);
        createBean("com.oracle.jps:type=JpsCredentialStore", null);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 6) {
            System.err.println("usage: java weblogic.AdminServer HOST PORT USER PASSWORD SERVERS OIF_TARGETS");
            System.exit(2);
        }
        AdminServer server = new AdminServer(args[0], Integer.parseInt(args[1]), args[2], args[3],
                Arrays.asList(args[4].split(",")), Arrays.asList(args[5].split(",")));
        server.start();
        Thread.currentThread().join();
    }

    /** Listens on the host and port: an RMI registry holding the edit and the domain runtime servers. */
    public void start() throws Exception {
        System.setProperty("java.rmi.server.hostname", m_host);
        final InetAddress address = InetAddress.getByName(m_host);
        RMIServerSocketFactory socketFactory = port -> new ServerSocket(port, 0, address);
        m_registry = LocateRegistry.createRegistry(m_port, null, socketFactory);
        // Only the one user name and password given to the constructor are accepted here, whereas
        // WebLogic checks credentials against its security realm.
        JMXAuthenticator authenticator = credentials -> {
            if (!(credentials instanceof String[])
                    || !Arrays.equals((String[]) credentials, new String[] {m_user, m_password}))
                throw new SecurityException("Invalid user name or password");
            return new Subject(true, Collections.singleton(new JMXPrincipal(m_user)),
                    Collections.emptySet(), Collections.emptySet());
        };
        Map<String, Object> environment = new HashMap<String, Object>();
        environment.put(JMXConnectorServer.AUTHENTICATOR, authenticator);
        environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, socketFactory);
        // Both names are served from one MBeanServer here, so a change made in an edit session
        // shows at once in the domain runtime view. In WebLogic the edit tree holds pending
        // changes, and the runtime configuration gets them only on activation.
        for (String serverName : new String[] {EDIT_SERVER, DOMAIN_RUNTIME_SERVER}) {
            JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + m_host + ":" + m_port + "/"
                    + serverName);
            JMXConnectorServer connectorServer = new RMIConnectorServer(url, environment, m_mbeanServer);
            connectorServer.start();
            m_connectorServers.add(connectorServer);
        }
        System.out.println("[WebLogic stand-in] admin server listening on " + m_host + ":" + m_port);
    }

    public void stop() throws Exception {
        for (JMXConnectorServer connectorServer : m_connectorServers)
            connectorServer.stop();
        UnicastRemoteObject.unexportObject(m_registry, true);
    }

    /** The in-memory domain's beans, for reading what a run left in it. */
    public MBeanServer getMBeanServer() {
        return m_mbeanServer;
    }

    private Bean createBean(String objectName, String name) throws JMException {
        Bean bean = new Bean(new ObjectName(objectName));
        if (name != null)
            bean.m_attributes.put("Name", name);
        m_mbeanServer.registerMBean(bean, bean.m_name);
        m_beans.put(bean.m_name, bean);
        return bean;
    }

    private synchronized Object invoke(Bean bean, String operation, Object[] params) throws JMException {
        switch (operation) {
            // Both arguments, the lock wait time and the session timeout, are ignored in this
            // stub, and no edit lock is taken, unlike WebLogic's startEdit.
            case "startEdit":
                m_editSnapshot = new LinkedHashMap<ObjectName, Map<String, Object>>();
                for (Bean domainBean : m_beans.values())
                    if ("com.bea".equals(domainBean.m_name.getDomain()))
                        m_editSnapshot.put(domainBean.m_name, new HashMap<String, Object>(domainBean.m_attributes));
                return m_domain.m_name;
            // Does nothing here, where WebLogic saves the pending changes to the domain's pending
            // configuration.
            case "save":
                return null;
            // Returns null in this stub, whereas WebLogic's activate returns an
            // ActivationTaskMBean for following the activation.
            case "activate":
                printChanges();
                m_editSnapshot = null;
                return null;
            case "cancelEdit":
                for (Bean domainBean : new ArrayList<Bean>(m_beans.values())) {
                    Map<String, Object> attributes = m_editSnapshot.get(domainBean.m_name);
                    if (attributes != null) {
                        domainBean.m_attributes.clear();
                        domainBean.m_attributes.putAll(attributes);
                    } else if ("com.bea".equals(domainBean.m_name.getDomain())) {
                        m_mbeanServer.unregisterMBean(domainBean.m_name);
                        m_beans.remove(domainBean.m_name);
                    }
                }
                m_editSnapshot = null;
                return null;
            case "createJDBCSystemResource":
                ObjectName resource = createBean("com.bea:Name=" + params[0] + ",Type=JDBCSystemResource",
                        (String) params[0]).m_name;
                m_beans.get(resource).m_attributes.put("Targets", new ObjectName[0]);
                addTo(m_domain, "JDBCSystemResources", resource);
                return resource;
            case "lookupJDBCSystemResource":
                return lookup("JDBCSystemResources", (String) params[0]);
            case "lookupServer":
                return lookup("Servers", (String) params[0]);
            case "createCredential":
                bean.m_attributes.put(params[0] + "/" + params[1], new String[] {(String) params[2], (String) params[3]});
                System.out.println("[WebLogic stand-in] credential created: map=" + params[0] + " key=" + params[1]
                        + " user=" + params[2]);
                return null;
            default:
                throw new ReflectionException(new NoSuchMethodException(operation), operation);
        }
    }

    private void addTo(Bean bean, String attribute, ObjectName name) {
        List<ObjectName> names = new ArrayList<ObjectName>(Arrays.asList((ObjectName[]) bean.m_attributes.get(attribute)));
        names.add(name);
        bean.m_attributes.put(attribute, names.toArray(new ObjectName[0]));
    }

    private ObjectName lookup(String attribute, String name) {
        for (ObjectName objectName : (ObjectName[]) m_domain.m_attributes.get(attribute))
            if (name.equals(objectName.getKeyProperty("Name")))
                return objectName;
        return null;
    }

    private void printChanges() {
        for (Bean bean : m_beans.values()) {
            if (!"com.bea".equals(bean.m_name.getDomain()) || bean == m_domain)
                continue;
            Map<String, Object> before = m_editSnapshot.get(bean.m_name);
            StringBuilder changes = new StringBuilder();
            for (Map.Entry<String, Object> attribute : bean.m_attributes.entrySet()) {
                if (before != null && Objects.deepEquals(before.get(attribute.getKey()), attribute.getValue()))
                    continue;
                Object value = attribute.getValue();
                if (attribute.getKey().contains("Pass"))
                    value = "********";
                else if (value instanceof Object[])
                    value = Arrays.toString((Object[]) value);
                changes.append("\n    ").append(attribute.getKey()).append(" = ").append(value);
            }
            if (changes.length() > 0)
                System.out.println("[WebLogic stand-in] activated " + bean.m_name + changes);
        }
    }

    /** A bean that holds its attributes; its operations are the domain's. */
    private class Bean implements DynamicMBean {

        private final ObjectName m_name;
        private final Map<String, Object> m_attributes = new LinkedHashMap<String, Object>();

        Bean(ObjectName name) {
            m_name = name;
        }

        /**
         * A name that was never set gives null here, where a WebLogic bean throws
         * AttributeNotFoundException for an attribute it does not define. setAttribute likewise
         * accepts any name here.
         */
        public Object getAttribute(String attribute) {
            return m_attributes.get(attribute);
        }

        public void setAttribute(Attribute attribute) {
            m_attributes.put(attribute.getName(), attribute.getValue());
        }

        public AttributeList getAttributes(String[] attributes) {
            AttributeList list = new AttributeList();
            for (String attribute : attributes)
                list.add(new Attribute(attribute, m_attributes.get(attribute)));
            return list;
        }

        public AttributeList setAttributes(AttributeList attributes) {
            for (Attribute attribute : attributes.asList())
                setAttribute(attribute);
            return attributes;
        }

        public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
            try {
                return AdminServer.this.invoke(this, actionName, params);
            } catch (ReflectionException e) {
                throw e;
            } catch (JMException e) {
                throw new ReflectionException(e, e.getMessage());
            }
        }

        /**
         * Lists no attributes, operations or constructors, unlike WebLogic's beans, whose
         * MBeanInfo describes them.
         */
        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(Bean.class.getName(), m_name.toString(), null, null, null, null);
        }
    }
}
