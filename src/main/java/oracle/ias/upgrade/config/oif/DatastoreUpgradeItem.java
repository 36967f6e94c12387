/*
 * Upgrades the user and federation data-store settings of an OIF deployment by reading the 10g
 * datastore XML file and rewriting the two 11g XML files in place. doUpgrade parses all three
 * files into DOM trees and picks the user discovery provider from the 10g ClassName text. For
 * LDAP, OID or RDBMS sources it resets the ClassName in the 11g datastore tree and copies the
 * connection parameters as properties into the datastore element of the 11g config tree. It then
 * does the same for the persistent federation discovery provider and writes both edited trees back
 * over their files. Along the way it records the chosen user store type, and for RDBMS the source
 * and destination JNDI names, on the shared OIFConfigUpgrade object. To pick the destination name
 * it uses getDestinationJNDIName and the inner JDBCDomainRuntime to avoid JNDI names already bound
 * to JDBC system resources in the domain.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.DataSourceInfo;
import oracle.ias.upgrade.WLSDomainRuntime;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The item implementation for upgrading the OIF data store parameters.
 */
public class DatastoreUpgradeItem extends OIFUpgradeItem
{

  /**
   * Source-class name passed to the logger's entering and exiting calls in doUpgrade.
   */
  private static final String THIS_CLASS_NAME =
    "oracle.ias.upgrade.config.oif.DatastoreUpgradeItem";

  /**
   * Display name handed to the superclass constructor together with the absolute path of the 10g
   * datastore file.
   */
  private static final String THIS_UPGRADE_ITEM_NAME =
        "OIF Data Store Configuration Parameters";

  /**
   * Shared upgrade context: it supplies the logger and the three file locations, and it receives
   * the user datastore type and the RDBMS JNDI names that doUpgrade decides.
   */
  private OIFConfigUpgrade  m_configUpgrade;

  private Logger            m_logger;
  
  /**
   * Input only: doUpgrade parses this file but never writes it back.
   */
  private File              oif10gDatastoreFile;
  /**
   * Parsed, edited for its ClassName elements and overwritten in place at the end of a successful
   * doUpgrade.
   */
  private File              oif11gDatastoreFile;
  /**
   * Parsed so that its datastore element can receive the copied properties, then overwritten in
   * place after the datastore file.
   */
  private File              oif11gConfigFile;

  /**
   * Captures the three File references once, so doUpgrade uses these objects even if the context
   * later reports different ones; getOif10gDatastoreFile must not return null here, or the super
   * call throws before any field is assigned.
   */
  @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
  public DatastoreUpgradeItem(OIFConfigUpgrade configUpgrade)
  {
    super(THIS_UPGRADE_ITEM_NAME, configUpgrade.getOif10gDatastoreFile().getAbsolutePath());
    m_configUpgrade = configUpgrade;
    m_logger = m_configUpgrade.getLogger();
    oif10gDatastoreFile = configUpgrade.getOif10gDatastoreFile();
    oif11gDatastoreFile = configUpgrade.getOif11gDatastoreFile();
    oif11gConfigFile = configUpgrade.getOif11gConfigFile();
  }

  /**
   * The method to be invoked to actually perform the upgrade.
   */
  @SuppressWarnings({"UnusedAssignment", "LocalVariableHidesMemberVariable"})
  @Override
  public void doUpgrade() throws UpgradeException
  {
    // Work runs in three phases inside one try block: the user discovery provider, the federation
    // discovery provider, then writing both 11g files. All edits stay in memory until the last
    // phase, so a failure before it leaves every file on disk unchanged.
    final String LOC_CLASS_METHOD = "doUpgrade";
    m_logger.entering(THIS_CLASS_NAME, LOC_CLASS_METHOD);

    // Default type; it stays only when the 10g user class name matches none of the three branches
    // below, because each branch sets its own type.
    m_configUpgrade.setUserDatastoreType("ldap");
    
    try {
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because the 11g lookups and createElementNS match
        // ClassName by the schema namespace URI; the 10g helper calls pass no namespace.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        
        Document outdoc10g = builder.parse(oif10gDatastoreFile);
        Element outdoc10gRoot = outdoc10g.getDocumentElement();
        // normalize merges adjacent text nodes and drops empty ones in each tree before any
        // ClassName or param text is read and compared.
        outdoc10gRoot.normalize();
        Document datastoreDoc = builder.parse(oif11gDatastoreFile);
        Element datastoreDocRoot = datastoreDoc.getDocumentElement();
        datastoreDocRoot.normalize();
        Document configDoc = builder.parse(oif11gConfigFile);
        Element configDocRoot = configDoc.getDocumentElement();
        configDocRoot.normalize();
        // Every property copied below, for both the user and the federation store, is written
        // under this element of the config tree, not the datastore tree.
        Element dataStoreConfigElement = MigrateUtils.getConfigElement11g(configDocRoot, "datastore");

        // The same discovery provider is located in both trees: the 10g one is only read, while
        // the 11g one gets its ClassName replaced.
        Element userDiscProvElt = MigrateUtils.getDiscProvElement10g(outdoc10gRoot, "UserDiscovery");
        Element userDiscProvElement = MigrateUtils.getDiscProvElement11g(datastoreDocRoot, "UserDiscovery");
        // Only the first ClassName child of each provider is used; the 10g text chooses the branch
        // below, and the 11g element is the node later removed.
        Element classnameElt = (Element)MigrateUtils.getChildElementsByTagName10g(userDiscProvElt, "ClassName").item(0);
        Element classnameElement = (Element)MigrateUtils.getChildElementsByTagName11g(userDiscProvElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName").item(0);
        // LDAP source: the 10g parameters are checked for completeness first. Then they are either
        // copied to userldap properties, or the provider falls back to the shadow provider with
        // type none.
        if("oracle.security.fed.jvt.discovery.model.user.LDAPUserDiscoveryProvider".equals(classnameElt.getTextContent())){
            // Starts true and can only be cleared; a required setter whose param is absent leaves
            // it true, since only params that are present get inspected.
            boolean userLdapStoreConfigured = true;
            Element dependencyCheckElt = MigrateUtils.getDependencyElement10g(userDiscProvElt, "setLDAPConnectionManager");
            // ensure all required data has been provided
            NodeList paramCheckList = MigrateUtils.getChildElementsByTagName10g(dependencyCheckElt, "param");
            for (int i = 0; i < paramCheckList.getLength(); i++) {
                // Each param child of the connection-manager dependency carries the 10g setter
                // name in its setter attribute and the configured value as its text.
                Element paramElement = (Element) paramCheckList.item(i);
                String setter = paramElement.getAttribute("setter");
                String value = paramElement.getTextContent();
                if ("setServerUrls".equals(setter)) {
                    // The literal text "null" counts as missing, just like an empty value; for
                    // example a setServerUrls param whose text is "null" sends this provider to
                    // the shadow fallback.
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        //server urls not provided, skip the upgrade for ldap store
                        // and create the shadow userstore
                        userLdapStoreConfigured = false;
                    }
                } else if ("setUsername".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setPassword".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setMaxConnections".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setConnectionWaitTimeout".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setUserAttr".equals(setter)) {
                } else if ("setPersonObjectClass".equals(setter)) {
                } else if ("setBaseDN".equals(setter)) {
                } else if ("setUserDescriptionAttribute".equals(setter)) {
                }
            }
            // Both outcomes remove the 11g ClassName and append a fresh one, so the new element
            // ends up as the provider's last child rather than in its former position.
            if(userLdapStoreConfigured){
                // LDAP-bootstrapped userstore
                m_configUpgrade.setUserDatastoreType("ldap");
                // replace the discProv classname
                userDiscProvElement.removeChild(classnameElement);
                // Created through the owner document of the 11g provider, so the new node belongs
                // to that tree and can be appended to it.
                classnameElement = userDiscProvElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
                userDiscProvElement.appendChild(classnameElement);
                Node classnameTextChild = userDiscProvElement.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.LDAPUserDiscoveryProvider");
                classnameElement.appendChild(classnameTextChild);
                // change the config params
                Element dependencyElt = MigrateUtils.getDependencyElement10g(userDiscProvElt, "setLDAPConnectionManager");
                // Second pass over the same params: setUsername and setPassword take part in the
                // check above but have no branch here, so they are not copied into the config.
                NodeList paramList = MigrateUtils.getChildElementsByTagName10g(dependencyElt, "param");
                for (int i = 0; i < paramList.getLength(); i++) {
                    Element paramElement = (Element) paramList.item(i);
                    String setter = paramElement.getAttribute("setter");
                    String value = paramElement.getTextContent();
                    if ("setServerUrls".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapserverurls", value,"string");
                    } else if ("setMaxConnections".equals(setter)) {
                        // Connection limits and wait timeouts are passed with the "long" type tag;
                        // all other values go as "string".
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapmaxconnections", value,"long");
                    } else if ("setConnectionWaitTimeout".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapconnectionwaittimeout", value,"long");
                    } else if ("setUserAttr".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapuseridattr", value,"string");
                    } else if ("setPersonObjectClass".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldappersonobjclass", value,"string");
                    } else if ("setBaseDN".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapbasedn", value,"string");
                    } else if ("setUserDescriptionAttribute".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapuserdescriptionattr", value,"string");
                    }
                }
            }
            else{
                //NONE
                m_configUpgrade.setUserDatastoreType("none");
                // remove the discProv classname 
                userDiscProvElement.removeChild(classnameElement);
                // The shadow provider replaces LDAP when a required value is empty or "null"; no
                // connection properties are copied in this case.
                classnameElement = userDiscProvElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
                userDiscProvElement.appendChild(classnameElement);
                Node classnameTextChild = userDiscProvElement.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.ShadowUserDiscoveryProvider");
                classnameElement.appendChild(classnameTextChild);
            }
        }
        else if("oracle.security.fed.jvt.discovery.model.user.OIDUserDiscoveryProvider".equals(classnameElt.getTextContent())){
            // OID source: the same completeness rules as the LDAP case, reading params from the
            // setOIDConnectionManager dependency. On success it becomes the generic LDAP provider
            // and fills the same userldap properties.
            boolean userLdapStoreConfigured = true;
            Element dependencyCheckElt = MigrateUtils.getDependencyElement10g(userDiscProvElt, "setOIDConnectionManager");
            // ensure all required data has been provided
            NodeList paramCheckList = MigrateUtils.getChildElementsByTagName10g(dependencyCheckElt, "param");
            for (int i = 0; i < paramCheckList.getLength(); i++) {
                Element paramElement = (Element) paramCheckList.item(i);
                String setter = paramElement.getAttribute("setter");
                String value = paramElement.getTextContent();
                if ("setServerUrls".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        //server urls not provided, skip the upgrade for ldap store
                        // and create the shadow userstore
                        userLdapStoreConfigured = false;
                    }
                } else if ("setUsername".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setPassword".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setMaxConnections".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setConnectionWaitTimeout".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        userLdapStoreConfigured = false;
                    }
                } else if ("setUserAttr".equals(setter)) {
                } else if ("setPersonObjectClass".equals(setter)) {
                } else if ("setBaseDN".equals(setter)) {
                } else if ("setUserDescriptionAttribute".equals(setter)) {
                }
            }
            if(userLdapStoreConfigured){
                // LDAP-bootstrapped userstore
                m_configUpgrade.setUserDatastoreType("ldap");
                // replace the discProv classname
                userDiscProvElement.removeChild(classnameElement);
                classnameElement = userDiscProvElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
                userDiscProvElement.appendChild(classnameElement);
                Node classnameTextChild = userDiscProvElement.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.LDAPUserDiscoveryProvider");
                classnameElement.appendChild(classnameTextChild);
                // change the config params
                Element dependencyElt = MigrateUtils.getDependencyElement10g(userDiscProvElt, "setOIDConnectionManager");
                NodeList paramList = MigrateUtils.getChildElementsByTagName10g(dependencyElt, "param");
                for (int i = 0; i < paramList.getLength(); i++) {
                    Element paramElement = (Element) paramList.item(i);
                    String setter = paramElement.getAttribute("setter");
                    String value = paramElement.getTextContent();
                    if ("setServerUrls".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapserverurls", value,"string");
                    } else if ("setMaxConnections".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapmaxconnections", value,"long");
                    } else if ("setConnectionWaitTimeout".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapconnectionwaittimeout", value,"long");
                    } else if ("setUserAttr".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapuseridattr", value,"string");
                    } else if ("setPersonObjectClass".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldappersonobjclass", value,"string");
                    } else if ("setBaseDN".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapbasedn", value,"string");
                    } else if ("setUserDescriptionAttribute".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userldapuserdescriptionattr", value,"string");
                    }
                }
            }
            else{
                //NONE
                m_configUpgrade.setUserDatastoreType("none");
                // remove the discProv classname 
                userDiscProvElement.removeChild(classnameElement);
                // The fallback matches the LDAP branch: shadow provider, type none and nothing
                // copied.
                classnameElement = userDiscProvElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
                userDiscProvElement.appendChild(classnameElement);
                Node classnameTextChild = userDiscProvElement.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.ShadowUserDiscoveryProvider");
                classnameElement.appendChild(classnameTextChild);
            }
        }
        else if("oracle.security.fed.jvt.discovery.model.user.RDBMSUserDiscoveryProvider".equals(classnameElt.getTextContent())){
            // The RDBMS source has no completeness check. The type is set to rdbms
            // unconditionally, and the class name stays the same, only recreated in the 11g
            // namespace.
            m_configUpgrade.setUserDatastoreType("rdbms");
            // replace the discProv classname
            userDiscProvElement.removeChild(classnameElement);
            classnameElement = userDiscProvElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
            userDiscProvElement.appendChild(classnameElement);
            Node classnameTextChild = userDiscProvElement.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.RDBMSUserDiscoveryProvider");
            classnameElement.appendChild(classnameTextChild);
            // change the config params
            Element dependencyElt = MigrateUtils.getDependencyElement10g(userDiscProvElt, "setRDBMSConnectionManager");
            // Params are matched by setter name, and any setter not listed below is ignored. A
            // repeated setter is passed to replacePropertyInConfig11g again with its later value.
            NodeList paramList = MigrateUtils.getChildElementsByTagName10g(dependencyElt, "param");
            for (int i = 0; i < paramList.getLength(); i++) {
                Element paramElement = (Element) paramList.item(i);
                String setter = paramElement.getAttribute("setter");
                String value = paramElement.getTextContent();
                if ("setTableName".equals(setter)) {
                    MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userrdbmstablename", value,"string");
                } else if ("setJndiName".equals(setter)) {
                    // The property receives a derived name not already bound in the domain, while
                    // the context gets both the 10g name and the derived one; each setJndiName
                    // param triggers a fresh domain lookup.
                    String jndiName = getDestinationJNDIName(value);
                    MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userrdbmsjndiname", jndiName,"string");
                    // pass the rdbms source and destination jndi names to the config upgrade
                    m_configUpgrade.setUserDatastoreRDBMSJNDIName(value);
                    m_configUpgrade.setUserDatastoreRDBMSDestJNDIName(jndiName);
                } else if ("setLoginColumn".equals(setter)) {
                    MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userrdbmsuseridattr", value,"string");
                } else if ("setUserDescriptionAttribute".equals(setter)) {
                    MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "userrdbmsuserdescriptionattr", value,"string");
                }
            }
        }
           
        
        // then parse the federation discProv from the 10g input file
        Element fedDiscProvElt1 = MigrateUtils.getDiscProvElement10g(outdoc10gRoot, "ProviderFederationDiscovery");
        // Walks the same path in both trees: the ProviderFederationDiscovery provider, then its
        // first dependency provider, then among that one's dependency providers the one whose
        // setter attribute is setPersistentProviderFederationDiscovery.
        Element fedDiscProvElement1 = MigrateUtils.getDiscProvElement11g(datastoreDocRoot, "ProviderFederationDiscovery");
        NodeList fedDiscProvLt2 = MigrateUtils.getDependencyDiscProvsElement10g(fedDiscProvElt1);
        NodeList fedDiscProvList2 = MigrateUtils.getDependencyDiscProvsElement11g(fedDiscProvElement1);
        Element fedDiscProvElt2 = (Element)fedDiscProvLt2.item(0);
        Element fedDiscProvElement2 = (Element)fedDiscProvList2.item(0);
        NodeList fedDiscProvLt3 = MigrateUtils.getDependencyDiscProvsElement10g(fedDiscProvElt2);
        NodeList fedDiscProvList3 = MigrateUtils.getDependencyDiscProvsElement11g(fedDiscProvElement2);
        // These stay null when no dependency provider carries the
        // setPersistentProviderFederationDiscovery setter; in each tree the first match wins.
        Element fedDiscProvElt3 = null;
        Element fedDiscProvElement3 = null;
        for (int i = 0; i < fedDiscProvLt3.getLength(); i++) {
            Element e = (Element) fedDiscProvLt3.item(i);
            String setterAttr = e.getAttribute("setter");
            if ("setPersistentProviderFederationDiscovery".equals(setterAttr)) {
                fedDiscProvElt3 = e;
                break;
            }
        }
        for (int i = 0; i < fedDiscProvList3.getLength(); i++) {
            Element e = (Element) fedDiscProvList3.item(i);
            String setterAttr = e.getAttribute("setter");
            if ("setPersistentProviderFederationDiscovery".equals(setterAttr)) {
                fedDiscProvElement3 = e;
                break;
            }
        }
        
        
        // classnameElt and classnameElement are reused from the user phase and now point at the
        // ClassName of the persistent federation provider in each tree.
        classnameElt = (Element)MigrateUtils.getChildElementsByTagName10g(fedDiscProvElt3, "ClassName").item(0);
        classnameElement = (Element)MigrateUtils.getChildElementsByTagName11g(fedDiscProvElement3, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName").item(0);
        // LDAP federation source: validated like the user LDAP case, with
        // setUserFederationRecordContext also required, while setUniqueFedID and setContainerClass
        // may be empty. A class name matching neither federation branch leaves the 11g federation
        // provider and all fed properties untouched.
        if("oracle.security.fed.jvt.discovery.model.user.LDAPProviderFederationDiscoveryProvider".equals(classnameElt.getTextContent())){
            boolean fedLdapStoreConfigured = true;
            Element dependencyCheckElt = MigrateUtils.getDependencyElement10g(fedDiscProvElt3, "setLDAPConnectionManager");
            // ensure all required data has been provided
            NodeList paramCheckList = MigrateUtils.getChildElementsByTagName10g(dependencyCheckElt, "param");
            for (int i = 0; i < paramCheckList.getLength(); i++) {
                Element paramElement = (Element) paramCheckList.item(i);
                String setter = paramElement.getAttribute("setter");
                String value = paramElement.getTextContent();
                if ("setServerUrls".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        //server urls not provided, skip the upgrade for fed ldap store
                        // and create the nameFormat federationDiscProvider with server_Id.
                        fedLdapStoreConfigured = false;
                    }
                } else if ("setUsername".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        fedLdapStoreConfigured = false;
                    }
                } else if ("setPassword".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        fedLdapStoreConfigured = false;
                    }
                } else if ("setMaxConnections".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        fedLdapStoreConfigured = false;
                    }
                } else if ("setConnectionWaitTimeout".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        fedLdapStoreConfigured = false;
                    }
                } else if ("setUserFederationRecordContext".equals(setter)) {
                    if (value == null || value.length() == 0 || value.equals("null")) {
                        fedLdapStoreConfigured = false;
                    }
                } else if ("setUniqueFedID".equals(setter)) {
                } else if ("setContainerClass".equals(setter)) {
                }
            }
            // A complete LDAP setup keeps the LDAP federation class name, recreated in the 11g
            // namespace, and copies its connection and record settings into fed-prefixed
            // properties.
            if(fedLdapStoreConfigured){
                fedDiscProvElement3.removeChild(classnameElement);
                classnameElement = fedDiscProvElement3.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
                fedDiscProvElement3.appendChild(classnameElement);
                Node classnameTextChild = fedDiscProvElement3.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.LDAPProviderFederationDiscoveryProvider");
                classnameElement.appendChild(classnameTextChild);
                // change the config params
                Element dependencyElt = MigrateUtils.getDependencyElement10g(fedDiscProvElt3, "setLDAPConnectionManager");
                NodeList paramList = MigrateUtils.getChildElementsByTagName10g(dependencyElt, "param");
                for (int i = 0; i < paramList.getLength(); i++) {
                    Element paramElement = (Element) paramList.item(i);
                    String setter = paramElement.getAttribute("setter");
                    String value = paramElement.getTextContent();
                    if ("setServerUrls".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedldapserverurls", value,"string");
                    } else if ("setMaxConnections".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedldapmaxconnections", value,"long");
                    } else if ("setConnectionWaitTimeout".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedldapconnectionwaittimeout", value,"long");
                    } else if ("setUserFederationRecordContext".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedldapuserfedrecordcontext", value,"string");
                    } else if ("setUniqueFedID".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedldapuniquefedid", value,"string");
                    } else if ("setContainerClass".equals(setter)) {
                        MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedldapcontainerclass", value,"string");
                    }
                }
            }
            else{
                //nameFormatFedDiscProv with server id
                fedDiscProvElement3.removeChild(classnameElement);
                // An incomplete LDAP setup falls back to the name-format provider, which still
                // gets the server ID copied below.
                classnameElement = fedDiscProvElement3.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
                fedDiscProvElement3.appendChild(classnameElement);
                Node classnameTextChild = fedDiscProvElement3.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.NameFormatProviderFederationDiscoveryProvider");
                classnameElement.appendChild(classnameTextChild);
            }
            // change the config params related to server ID
            Element dependencyElt = MigrateUtils.getDependencyElement10g(fedDiscProvElt3, "setServerID");
            // Runs for both LDAP outcomes: the setProviderID param under the setServerID
            // dependency becomes the fedserverid property.
            NodeList paramList = MigrateUtils.getChildElementsByTagName10g(dependencyElt, "param");
            for (int i = 0; i < paramList.getLength(); i++) {
                Element paramElement = (Element) paramList.item(i);
                String setter = paramElement.getAttribute("setter");
                String value = paramElement.getTextContent();
                if ("setProviderID".equals(setter)) {
                    MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedserverid", value,"string");
                }
            }
        }
        else if("oracle.security.fed.jvt.discovery.model.user.NameFormatProviderFederationDiscoveryProvider".equals(classnameElt.getTextContent())){
            //nameFormatFedDiscProv with server id
            fedDiscProvElement3.removeChild(classnameElement);
            // A name-format source keeps its class name, recreated in the 11g namespace, and only
            // the server ID is copied.
            classnameElement = fedDiscProvElement3.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "ClassName");
            fedDiscProvElement3.appendChild(classnameElement);
            Node classnameTextChild = fedDiscProvElement3.getOwnerDocument().createTextNode("oracle.security.fed.jvt.discovery.model.user.NameFormatProviderFederationDiscoveryProvider");
            classnameElement.appendChild(classnameTextChild);
            // change the config params related to server ID
            Element dependencyElt = MigrateUtils.getDependencyElement10g(fedDiscProvElt3, "setServerID");
            NodeList paramList = MigrateUtils.getChildElementsByTagName10g(dependencyElt, "param");
            for (int i = 0; i < paramList.getLength(); i++) {
                Element paramElement = (Element) paramList.item(i);
                String setter = paramElement.getAttribute("setter");
                String value = paramElement.getTextContent();
                if ("setProviderID".equals(setter)) {
                    MigrateUtils.replacePropertyInConfig11g(dataStoreConfigElement, "fedserverid", value,"string");
                }
            }
        }
            
       
        
        // write the doc to file system  
        DOMSource source = new DOMSource(datastoreDocRoot.getOwnerDocument());
        // The datastore tree is written first, over the file it was read from; if writing the
        // config tree then fails, the datastore file has already been replaced.
        StreamResult result = new StreamResult(oif11gDatastoreFile);
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        // Output is indented and has no XML declaration; the config file below is written with the
        // same two settings.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(source, result);
        // write the doc to config file 
        source = new DOMSource(configDocRoot.getOwnerDocument());
        result = new StreamResult(oif11gConfigFile);
        transFactory = TransformerFactory.newInstance();
        transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(source, result);
        
        
    } catch (Exception e) {
        // Any failure, whether from parsing, DOM edits or transforming, is logged at ERROR with
        // its stack trace and rethrown as UpgradeException carrying the same message and cause.
        m_logger.log(ODLLevel.ERROR, e.getMessage(), e);
        throw new UpgradeException(e.getMessage(), e);
    }
    // Reached only after both files are written; the exception path leaves without this exiting
    // log entry.
    m_logger.exiting(THIS_CLASS_NAME, LOC_CLASS_METHOD);
  }

  /**
   * Returns name unchanged when no JDBC system resource in the domain lists it among its
   * JNDINames. Otherwise it appends the smallest counter, counting up from 0, that gives a name no
   * resource uses.
   */
  private String getDestinationJNDIName(String name) throws UpgradeException {
      String value = name;
      
      // Creating the domain runtime may throw UpgradeException, which propagates to doUpgrade and
      // is wrapped there again.
      JDBCDomainRuntime domain = new JDBCDomainRuntime();
      ObjectName[] objectNames = domain.findJDBCSystemResources();
      
      List<String> existingJndiNames = new ArrayList<String>();
      // the lookup returns null when the resources cannot be read
      if (objectNames != null) {
          for(int i=0; i<objectNames.length; i++){
              DataSourceInfo ds = new DataSourceInfo(objectNames[i], domain);
              // The JNDI names of all resources are pooled into one list, so a clash with any data
              // source counts.
              String names[] = ds.getDataSourceParamStrings("JNDINames");
              existingJndiNames.addAll(Arrays.asList(names));
          }
      }
      
      // The counter is appended to the original name each time, not to the previous candidate.
      // With "jdbc/ds", "jdbc/ds0" and "jdbc/ds1" taken, the tries are "jdbc/ds0", "jdbc/ds1",
      // then "jdbc/ds2", which is returned.
      int index = 0; 
      
      // append a counter until the name no longer clashes with an existing one
      while (existingJndiNames.contains(value)) {
          value = name + index;
          index++;
      }
      
      return value;
  }   
    
    
   /**
    * Inner class used only by getDestinationJNDIName, to read the domain's JDBCSystemResources
    * attribute through the m_domainConfiguration object it inherits from WLSDomainRuntime.
    */
   private class JDBCDomainRuntime extends WLSDomainRuntime{


        /**
         * Constructor.
         *
         */
        public JDBCDomainRuntime() throws UpgradeException {
            super();
        }

        /**
         * @return - JDBCSystemResources defined in WLS domain, or null if they cannot be read
         *
         * @throws UpgradeException
         */
        public ObjectName[] findJDBCSystemResources() throws UpgradeException {
            try {
                // The attribute value is cast to an ObjectName array. Only an UpgradeException
                // from the lookup becomes null, which makes getDestinationJNDIName treat the
                // domain as having no JNDI names.
                return (ObjectName[])m_domainConfiguration
                        .getObjectAttribute("JDBCSystemResources");
            } catch (UpgradeException ex) {
                // Do not propagate this error
                return null;
            }
        }

        
    }
    
    
}
