/*
 * Helpers for moving OIF federation settings from a 10g XML configuration into an 11g one through
 * the DOM. Lookups read only the direct children of an element. getChildElementsByTagName10g
 * matches those children by local name alone, and getChildElementsByTagName11g also requires the
 * 11g namespace used throughout this class. The caller then scans that snapshot list for a
 * matching name, type, setter or providerID attribute. The put, replace, add and destroy methods
 * edit the tree in place, and nothing reaches disk until writeDocument serializes it. A full
 * migration runs parseDocument on both files, then copyConfigs10gTo11g, then writeDocument on the
 * 11g root.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MigrateUtils {

    /**
     * True when rootElement has a direct 11g Config child whose name matches configName ignoring
     * case, so "serverconfig" matches name="ServerConfig". Config elements nested deeper are not
     * seen. configName must not be null, because equalsIgnoreCase is called on it.
     */
    public static boolean configExistsInServerConfig11g (Element rootElement, String configName) {
        NodeList configList = getChildElementsByTagName11g(rootElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Config");
        int size = configList.getLength();
        for (int i = 0; i < size; i++) {
            Node configNode = configList.item(i);
            // The child helpers return only element nodes, so this check only guards the cast that
            // follows.
            if (configNode instanceof Element) {
                Element configElement = (Element)configNode;
                String cName = configElement.getAttribute("name");
                if (configName.equalsIgnoreCase(cName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first direct 11g Config child whose name matches ignoring case, or null when
     * none does. copyConfigs10gTo11g reads null as "this Config is not in the 11g file" and skips
     * it.
     */
    public static Element getConfigElement11g (Element rootElement, String configName) {
        NodeList configList = getChildElementsByTagName11g(rootElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Config");
        int size = configList.getLength();
        for (int i = 0; i < size; i++) {
            Node configNode = configList.item(i);
            if (configNode instanceof Element) {
                Element configElement = (Element)configNode;
                String cName = configElement.getAttribute("name");
                if (configName.equalsIgnoreCase(cName)) {
                    return configElement;
                }
            }
        }
        return null;
    }

    /**
     * 10g counterpart of getConfigElement11g: Config is matched by local name in any namespace or
     * none, and by name ignoring case. Returns the first match or null.
     */
    public static Element getConfigElement10g (Element rootElement, String configName) {
        NodeList configList = getChildElementsByTagName10g(rootElement, "Config");
        int size = configList.getLength();
        for (int i = 0; i < size; i++) {
            Node configNode = configList.item(i);
            if (configNode instanceof Element) {
                Element configElement = (Element)configNode;
                String cName = configElement.getAttribute("name");
                if (configName.equalsIgnoreCase(cName)) {
                    return configElement;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first direct 11g DiscoveryProvider child whose type attribute equals type ignoring
     * case, or returns null.
     */
    public static Element getDiscProvElement11g (Element rootElement, String type) {
        NodeList discProvList = getChildElementsByTagName11g(rootElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "DiscoveryProvider");
        int size = discProvList.getLength();
        for (int i = 0; i < size; i++) {
            Node discProvNode = discProvList.item(i);
            if (discProvNode instanceof Element) {
                Element discProvElement = (Element)discProvNode;
                String dpType = discProvElement.getAttribute("type");
                if (type.equalsIgnoreCase(dpType)) {
                    return discProvElement;
                }
            }
        }
        return null;
    }

    /**
     * Same search as getDiscProvElement11g, but it matches by local name only, for the 10g tree.
     */
    public static Element getDiscProvElement10g (Element rootElement, String type) {
        NodeList discProvList = getChildElementsByTagName10g(rootElement, "DiscoveryProvider");
        int size = discProvList.getLength();
        for (int i = 0; i < size; i++) {
            Node discProvNode = discProvList.item(i);
            if (discProvNode instanceof Element) {
                Element discProvElement = (Element)discProvNode;
                String dpType = discProvElement.getAttribute("type");
                if (type.equalsIgnoreCase(dpType)) {
                    return discProvElement;
                }
            }
        }
        return null;
    }

    /**
     * Searches each Dependencies child in document order and, inside each, its Dependency
     * children. It returns the first Dependency whose setter equals setter ignoring case. A miss
     * in one Dependencies block still lets later blocks be searched, and the result is null only
     * when no block matches.
     */
    public static Element getDependencyElement10g (Element discProvElement, String setter) {
        NodeList dependenciesList = getChildElementsByTagName10g(discProvElement, "Dependencies");
        int size = dependenciesList.getLength();
        for (int i = 0; i < size; i++) {
            Node dependenciesNode = dependenciesList.item(i);
            if (dependenciesNode instanceof Element) {
                Element dependenciesElement = (Element)dependenciesNode;
                NodeList dependencyList = getChildElementsByTagName10g(dependenciesElement, "Dependency");
                for (int j=0; j < dependencyList.getLength(); j++) {
                    Node dependencyNode = dependencyList.item(j);
                    if (dependencyNode instanceof Element) {
                        Element dependencyElement = (Element)dependencyNode;
                        String depSetter = dependencyElement.getAttribute("setter");
                        if (setter.equalsIgnoreCase(depSetter)) {
                            return dependencyElement;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the DiscoveryProvider children of the first Dependencies child only, and later
     * Dependencies siblings are ignored. Without any Dependencies child it returns a new empty
     * NodeListFedImpl rather than null, so callers can loop over the result directly.
     */
    public static NodeList getDependencyDiscProvsElement10g (Element discProvElement) {
        NodeList dependenciesList = getChildElementsByTagName10g(discProvElement, "Dependencies");
        int size = dependenciesList.getLength();
        for (int i = 0; i < size; i++) {
            Node dependenciesNode = dependenciesList.item(i);
            if (dependenciesNode instanceof Element) {
                Element dependenciesElement = (Element)dependenciesNode;
                return getChildElementsByTagName10g(dependenciesElement, "DiscoveryProvider");
            }
        }
        return new NodeListFedImpl();
    }

    /**
     * 11g counterpart of getDependencyDiscProvsElement10g. Both the Dependencies element and its
     * DiscoveryProvider children must be in the 11g namespace.
     */
    public static NodeList getDependencyDiscProvsElement11g (Element discProvElement) {
        NodeList dependenciesList = getChildElementsByTagName11g(discProvElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Dependencies");
        int size = dependenciesList.getLength();
        for (int i = 0; i < size; i++) {
            Node dependenciesNode = dependenciesList.item(i);
            if (dependenciesNode instanceof Element) {
                Element dependenciesElement = (Element)dependenciesNode;
                return getChildElementsByTagName11g(dependenciesElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "DiscoveryProvider");
            }
        }
        return new NodeListFedImpl();
    }

    /**
     * Returns the text of the first 10g property child whose name matches exactly, or null when
     * there is none. Unlike the Config lookups, this comparison is case-sensitive. getTextContent
     * joins the text of all descendants, so an element with no text gives an empty string, not
     * null.
     */
    public static String getPropertyValueConfig10g (Element configElement, String propertyName) {
        NodeList propertyList = getChildElementsByTagName10g(configElement, "property");
        int size = propertyList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertyNode = propertyList.item(i);
            if (propertyNode instanceof Element) {
                Element propertyElement = (Element)propertyNode;
                String pName = propertyElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    return propertyElement.getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * 11g form of getPropertyValueConfig10g: the element is Property with a capital P and must
     * carry the 11g namespace.
     */
    public static String getPropertyValueConfig11g (Element configElement, String propertyName) {
        NodeList propertyList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        int size = propertyList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertyNode = propertyList.item(i);
            if (propertyNode instanceof Element) {
                Element propertyElement = (Element)propertyNode;
                String pName = propertyElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    return propertyElement.getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * True exactly when getPropertyValueConfig10g would find the property. The name comparison is
     * case-sensitive.
     */
    public static boolean propertyExistsInConfig10g (Element configElement, String propertyName) {
        NodeList propertyList = getChildElementsByTagName10g(configElement, "property");
        int size = propertyList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertyNode = propertyList.item(i);
            if (propertyNode instanceof Element) {
                Element propertyElement = (Element)propertyNode;
                String pName = propertyElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Case-sensitive test that copyConfigs10gTo11g uses to decide whether a 10g value has a slot
     * in the 11g Config. Only direct Property children count, not those inside a PropertiesList or
     * PropertiesMap.
     */
    public static boolean propertyExistsInConfig11g (Element configElement, String propertyName) {
        NodeList propertyList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        int size = propertyList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertyNode = propertyList.item(i);
            if (propertyNode instanceof Element) {
                Element propertyElement = (Element)propertyNode;
                String pName = propertyElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if a direct 11g PropertiesList child has exactly this name, compared case-sensitively.
     */
    public static boolean propertiesListExistsInConfig11g (Element configElement, String propertiesListName) {
        NodeList propertiesListList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PropertiesList");
        int size = propertiesListList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertiesListNode = propertiesListList.item(i);
            if (propertiesListNode instanceof Element) {
                Element propertiesListElement = (Element)propertiesListNode;
                String pName = propertiesListElement.getAttribute("name");
                if (propertiesListName.equals(pName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if a direct 11g PropertiesMap child has exactly this name, compared case-sensitively.
     */
    public static boolean propertiesMapExistsInConfig11g (Element configElement, String propertiesMapName) {
        NodeList propertiesMapList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PropertiesMap");
        int size = propertiesMapList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertiesMapNode = propertiesMapList.item(i);
            if (propertiesMapNode instanceof Element) {
                Element propertiesMapElement = (Element)propertiesMapNode;
                String pName = propertiesMapElement.getAttribute("name");
                if (propertiesMapName.equals(pName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first direct PropertiesList whose name attribute equals the argument, or null.
     * copyConfigs10gTo11g uses null to skip a 10g propertyset.
     */
    public static Element getPropertiesListInConfig11g (Element configElement, String propertyName) {
        NodeList propertiesListList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PropertiesList");
        int size = propertiesListList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertiesListNode = propertiesListList.item(i);
            if (propertiesListNode instanceof Element) {
                Element propertiesListElement = (Element)propertiesListNode;
                String pName = propertiesListElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    return propertiesListElement;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first direct PropertiesMap whose name attribute equals the argument, or null
     * when none matches.
     */
    public static Element getPropertiesMapInConfig11g (Element configElement, String propertyName) {
        NodeList propertiesMapList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PropertiesMap");
        int size = propertiesMapList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertiesMapNode = propertiesMapList.item(i);
            if (propertiesMapNode instanceof Element) {
                Element propertiesMapElement = (Element)propertiesMapNode;
                String pName = propertiesMapElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    return propertiesMapElement;
                }
            }
        }
        return null;
    }

    /**
     * Removes every direct PropertiesMap child with this name, not only the first. It does nothing
     * when none matches.
     */
    public static void destroyPropertiesMapInConfig11g (Element configElement, String propertyName) {
        NodeList propertiesMapList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PropertiesMap");
        int size = propertiesMapList.getLength();
        // Removing inside this loop does not skip entries, because propertiesMapList is a
        // NodeListFedImpl snapshot rather than a live DOM list. Each removed element is a direct
        // child of configElement, so removeChild finds it.
        for (int i = 0; i < size; i++) {
            Node propertiesMapNode = propertiesMapList.item(i);
            if (propertiesMapNode instanceof Element) {
                Element propertiesMapElement = (Element)propertiesMapNode;
                String pName = propertiesMapElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    configElement.removeChild(propertiesMapElement);
                }
            }
        }
    }

    /**
     * Appends a new 11g Property with a type attribute and the value as its text at the end of
     * propertiesList. List entries get no name attribute. Nothing checks for duplicates, so two
     * calls with the same value give two entries.
     */
    public static void addPropertyToPropertiesList11g (Element propertiesList, String propertyValue, String propertyType) {
        // Creating the node through the list's owner document puts it in the same tree, so it can
        // be appended directly.
        Element propertyElement = propertiesList.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        propertiesList.appendChild(propertyElement);

        propertyElement.setAttribute("type", propertyType);
        Node propertyTextChild = propertiesList.getOwnerDocument().createTextNode(propertyValue);
        propertyElement.appendChild(propertyTextChild);
    }

    /**
     * Like addPropertyToPropertiesList11g, but it also sets a name attribute. Existing entries of
     * that name stay, so the map can end up holding two Property elements with the same name.
     */
    public static void addPropertyToPropertiesMap11g (Element propertiesMap, String propertyName, String propertyValue, String propertyType) {
        Element propertyElement = propertiesMap.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        propertiesMap.appendChild(propertyElement);

        propertyElement.setAttribute("name", propertyName);
        propertyElement.setAttribute("type", propertyType);
        Node propertyTextChild = propertiesMap.getOwnerDocument().createTextNode(propertyValue);
        propertyElement.appendChild(propertyTextChild);
    }

    /**
     * Returns the type attribute of the first direct Property with this name, or null when no such
     * Property exists. copyConfigs10gTo11g uses it to keep the 11g type when it replaces a value.
     */
    public static String getPropertyTypeInConfig11g (Element configElement, String propertyName) {
        NodeList propertyList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        int size = propertyList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertyNode = propertyList.item(i);
            if (propertyNode instanceof Element) {
                Element propertyElement = (Element)propertyNode;
                String pName = propertyElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    String pType = propertyElement.getAttribute("type");
                    return pType;
                }
            }
        }
        return null;
    }

    /**
     * Replaces each existing direct Property of this name with a fresh one holding the new value
     * and type. When no such Property exists nothing is added; putPropertyInConfig11g covers that
     * case. The replacement is appended at the end of configElement, so children A,
     * rdbmsconfigsave, B become A, B, rdbmsconfigsave.
     */
    public static void replacePropertyInConfig11g (Element configElement, String propertyName, String propertyValue, String propertyType) {
        NodeList propertyList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        int size = propertyList.getLength();
        // The snapshot keeps its indexes across removeChild and appendChild, and the appended
        // replacement is not in it. The loop therefore ends after the original entries and never
        // revisits a new element.
        for (int i = 0; i < size; i++) {
            Node propertyNode = propertyList.item(i);
            if (propertyNode instanceof Element) {
                Element propertyElement = (Element)propertyNode;
                String pName = propertyElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    configElement.removeChild(propertyElement);
                    propertyElement = configElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
                    configElement.appendChild(propertyElement);

                    propertyElement.setAttribute("name", propertyName);
                    propertyElement.setAttribute("type", propertyType);
                    Node propertyTextChild = configElement.getOwnerDocument().createTextNode(propertyValue);
                    propertyElement.appendChild(propertyTextChild);
                }
            }
        }
    }

    /**
     * Upsert: first removes every direct Property with this name, then appends one new Property
     * with the given value and type. After the call exactly one direct Property of that name
     * exists, and it sits last in configElement.
     */
    public static void putPropertyInConfig11g (Element configElement, String propertyName, String propertyValue, String propertyType) {
        
        NodeList propertyList = getChildElementsByTagName11g(configElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        int size = propertyList.getLength();
        for (int i = 0; i < size; i++) {
            Node propertyNode = propertyList.item(i);
            if (propertyNode instanceof Element) {
                Element propertyElement = (Element)propertyNode;
                String pName = propertyElement.getAttribute("name");
                if (propertyName.equals(pName)) {
                    configElement.removeChild(propertyElement);
                }
            }
        }

        // This runs even when the loop removed nothing, which is what separates this method from
        // replacePropertyInConfig11g.
        Element propertyElement = configElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "Property");
        configElement.appendChild(propertyElement);

        propertyElement.setAttribute("name", propertyName);
        propertyElement.setAttribute("type", propertyType);
        Node propertyTextChild = configElement.getOwnerDocument().createTextNode(propertyValue);
        propertyElement.appendChild(propertyTextChild);
    }

    /**
     * Returns the first direct 11g PeerProvider whose providerID equals providerID exactly
     * (case-sensitive), or null.
     */
    public static Element getCOTPeerProviderElement11g (Element rootElement, String providerID) {
        NodeList peerProviderList = getChildElementsByTagName11g(rootElement, "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PeerProvider");
        int size = peerProviderList.getLength();
        for (int i = 0; i < size; i++) {
            Node peerProviderNode = peerProviderList.item(i);
            if (peerProviderNode instanceof Element) {
                Element peerProviderElement = (Element)peerProviderNode;
                String pName = peerProviderElement.getAttribute("providerID");
                if (providerID.equals(pName)) {
                    return peerProviderElement;
                }
            }
        }
        return null;
    }



    /**
     * Collects the direct element children of parent whose local name equals name, in any
     * namespace; "*" matches every element. The result is a new NodeListFedImpl filled at call
     * time, so later tree edits do not change it, unlike the live list from getChildNodes. A null
     * parent gives an empty list.
     */
    public static NodeList getChildElementsByTagName10g(Element parent, String name) {
        NodeListFedImpl nodes = new NodeListFedImpl();

        if (parent != null) {
            NodeList list = parent.getChildNodes();
            int len = list.getLength();

            for (int i = 0; i < len; i++) {
                Node node = list.item(i);

                // getLocalName is null for nodes built by a parser that is not namespace aware, so
                // such elements never match a concrete name. For this reason parseDocument and
                // doUpgrade enable namespace awareness. Text, comment and other non-element
                // children are skipped.
                if (node.getNodeType() == Node.ELEMENT_NODE
                        && (name.equals("*")
                                || name.equals(node.getLocalName())))
                    nodes.add(node);
            }
        }

        return nodes;
    }

    /**
     * Same filter as getChildElementsByTagName10g, but the child's namespace URI must also equal
     * namespace unless namespace is "*". A Config element in the 11g namespace matches, while a
     * Config with no namespace does not, since its getNamespaceURI is null.
     */
    public static NodeList getChildElementsByTagName11g (Element parent, String namespace, String name) {
        NodeListFedImpl nodes = new NodeListFedImpl();

        if (parent != null) {
            NodeList list = parent.getChildNodes();
            int len = list.getLength();

            for (int i = 0; i < len; i++) {
                Node node = list.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE
                        && (name.equals("*")
                                || name.equals(node.getLocalName()))
                        && (namespace.equals("*")
                                || namespace.equals(node.getNamespaceURI()))
                        )
                    nodes.add(node);
            }
        }

        return nodes;
    }

    /**
     * collectText concatenates the data of the direct text-node children
     * of the given node.
     *
     * @return String
     */
    public static String collectText(Node node) {
        // Only direct TEXT_NODE children are read; CDATA sections, comments and text inside child
        // elements are skipped, unlike getTextContent. For example, <a>x<b>y</b>z</a> gives "xz",
        // and a node with no children gives "".
        StringBuffer buf = new StringBuffer();
        NodeList nList = node.getChildNodes();
        int x = nList.getLength();

        for (int i = 0; i < x; i++) {
            Node n = nList.item(i);

            if (n.getNodeType() == Node.TEXT_NODE) {
                buf.append(((Text) n).getData());
            }
        }

        return buf.toString();
    }

    /**
     * Carries the 10g Configs under rootElement10g into the 11g Configs of the same name: each 10g
     * property that the 11g Config holds takes the 10g value and keeps the 11g type, and each 10g
     * propertyset that is an 11g PropertiesList is rebuilt from its propertyvalues. What the 11g
     * file lacks is logged and left.
     */
    public static void copyConfigs10gTo11g (Element rootElement10g, Element rootElement11g, Logger logger) {
        // Each 10g Config is paired with the 11g Config of the same name, ignoring case. The cast
        // is sound because getChildElementsByTagName10g returns only elements.
        NodeList configList = getChildElementsByTagName10g(rootElement10g, "Config");
        for (int i = 0; i < configList.getLength(); i++) {
            Element config10gElement = (Element)configList.item(i);
            String configName = config10gElement.getAttribute("name");
            Element config11gElement = getConfigElement11g(rootElement11g, configName);
            if (config11gElement == null) {
                logger.log(ODLLevel.TRACE, "Config " + configName + " not found in the 11g file; not migrated");
                continue;
            }
            NodeList propertyList = getChildElementsByTagName10g(config10gElement, "property");
            for (int j = 0; j < propertyList.getLength(); j++) {
                Element propertyElement = (Element)propertyList.item(j);
                String propertyName = propertyElement.getAttribute("name");
                // Only properties that the 11g Config already declares are carried over, so the
                // 11g file decides which settings exist. A property known only to 10g is logged at
                // TRACE and dropped.
                if (propertyExistsInConfig11g(config11gElement, propertyName)) {
                    // The value is the 10g property's getTextContent, and the type is read from
                    // the existing 11g Property before it is replaced. So 10g x = 5 against an 11g
                    // Property x of type long becomes x = 5 of type long, now at the end of the
                    // Config.
                    replacePropertyInConfig11g(config11gElement, propertyName, propertyElement.getTextContent(),
                            getPropertyTypeInConfig11g(config11gElement, propertyName));
                } else {
                    logger.log(ODLLevel.TRACE, "Property " + propertyName + " not found in the 11g Config " + configName + "; not migrated");
                }
            }
            // Propertysets are handled after the plain properties of the same Config, so the
            // rebuilt PropertiesLists land after the moved Properties.
            NodeList propertySetList = getChildElementsByTagName10g(config10gElement, "propertyset");
            for (int j = 0; j < propertySetList.getLength(); j++) {
                Element propertySetElement = (Element)propertySetList.item(j);
                String propertySetName = propertySetElement.getAttribute("name");
                Element propertiesListElement = getPropertiesListInConfig11g(config11gElement, propertySetName);
                if (propertiesListElement == null) {
                    logger.log(ODLLevel.TRACE, "PropertiesList " + propertySetName + " not found in the 11g Config " + configName + "; not migrated");
                    continue;
                }
                // The old PropertiesList is dropped and a new empty one with the same name is
                // appended at the end of the Config. Its former entries and any attributes other
                // than name are lost, and the list then holds only the 10g values.
                config11gElement.removeChild(propertiesListElement);
                propertiesListElement = config11gElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PropertiesList");
                config11gElement.appendChild(propertiesListElement);
                propertiesListElement.setAttribute("name", propertySetName);
                NodeList propertyValueList = getChildElementsByTagName10g(propertySetElement, "propertyvalue");
                for (int k = 0; k < propertyValueList.getLength(); k++) {
                    // Each 10g propertyvalue becomes a Property of type string, in document order,
                    // whatever types the replaced 11g entries had. A propertyset with no
                    // propertyvalue children leaves an empty PropertiesList.
                    addPropertyToPropertiesList11g(propertiesListElement, propertyValueList.item(k).getTextContent(), "string");
                }
            }
        }
    }

    /**
     * Parses an OIF configuration file, namespace aware and without resolving external entities,
     * and returns its normalized root element.
     */
    public static Element parseDocument (File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes getLocalName and getNamespaceURI return values that the child
        // lookups can match.
        factory.setNamespaceAware(true);
        try {
            // External entities are switched off so parsing reads only the file itself. If the
            // parser rejects the first feature the second is not tried, and the catch keeps the
            // parser's defaults so parsing still goes ahead.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException pce) {
            // parser does not support these features; keep its defaults
        }
        // Parse and I/O failures, such as malformed XML or an unreadable file, propagate to the
        // caller.
        Element rootElement = factory.newDocumentBuilder().parse(file).getDocumentElement();
        // normalize merges adjacent text nodes and drops empty ones below the root, so each run of
        // text is read as one node.
        rootElement.normalize();
        return rootElement;
    }

    /**
     * Writes the document of rootElement back to file, indented and without the XML declaration.
     */
    public static void writeDocument (Element rootElement, File file) throws Exception {
        // transform replaces the whole content of file. The Document is serialized rather than
        // just rootElement, so nodes outside the root element, such as top-level comments, are
        // kept.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(rootElement.getOwnerDocument()), new StreamResult(file));
    }

}
