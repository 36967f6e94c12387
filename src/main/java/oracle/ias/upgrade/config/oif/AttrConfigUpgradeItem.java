package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Upgrade item that moves the attr-value-filters and attr-value-mappings PropertyGroups of each
 * 10g PeerProvider into the Config element of the 11g peer provider with the same providerID. The
 * COT file is then rewritten. Unknown or malformed parts are logged and skipped rather than
 * failing the upgrade.
 */
public class AttrConfigUpgradeItem extends OIFUpgradeItem {
    
    // Class name of the upgrade item (for logging)
    private static final String THIS_CLASS_NAME =
        "oracle.ias.upgrade.config.oif.AttrConfigUpgradeItem";
    // Name and summary of this upgrade item (for logging)
    private static final String THIS_UPGRADE_ITEM_NAME = 
        "OIF Attribute Configuration Parameters";
    
    // Reference to parent OIFConfigUpgrade object
    private OIFConfigUpgrade m_configUpgrade;
    // Reference to m_logger of parent upgrade
    private Logger m_logger;
    // Reference to OIF 10g attribute config XML file:
    private File oif10gAttrConfigFile;
    // Reference to OIF 11g COT file
    private File oif11gCotFile ;
    
    /**
     * 
     * Creates an AttrConfigUpgradeItem Object
     * @param upgrade Reference to the top-level upgrade object
     * 
     */
    public AttrConfigUpgradeItem(OIFConfigUpgrade upgrade) {
        // The 10g file path is read from upgrade before any field is set. If
        // getOif10gAttrConfigFile returns null, this call throws NullPointerException and the item
        // is not created.
        super(THIS_UPGRADE_ITEM_NAME,
              upgrade.getOif10gAttrConfigFile().getAbsolutePath());
        
        m_configUpgrade = upgrade;
        // The logger is shared with the parent upgrade. Every skipped or rejected element in this
        // class is logged at TRACE, so dropped data is visible only when trace logging is enabled.
        m_logger = upgrade.getLogger();
        
        // The same COT file is parsed as the target in doUpgrade and then overwritten with the
        // result.
        oif10gAttrConfigFile = upgrade.getOif10gAttrConfigFile();
        oif11gCotFile = upgrade.getOif11gCotFile();
    }

    /**
     * 
     * Execute the attribute configuration upgrade
     * @throws UpgradeException
     */
    @Override
    public void doUpgrade() throws UpgradeException {
        String op = "doUpgrade";        
        m_logger.entering(THIS_CLASS_NAME, op);
        
        try {
            // prepare the document builder factory for parsing XML files
            DocumentBuilderFactory factory = 
                DocumentBuilderFactory.newInstance();
            // make the document builder object aware of namespaces
            factory.setNamespaceAware(true);
            // do not resolve external entities, where the parser supports it
            try {
                // These features are set before newDocumentBuilder because a builder takes the
                // factory's settings when it is created. A parser that does not support them
                // throws ParserConfigurationException, and parsing then proceeds with the parser's
                // defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException unsupported) {
                // parser does not support these features; keep its defaults
            }
            // get a DocumentBuilder object
            DocumentBuilder builder = factory.newDocumentBuilder();
            // parse the OIF 10g attribute config XML file
            Document inputDoc = 
                builder.parse(oif10gAttrConfigFile);
            // normalize merges adjacent text nodes and drops empty ones before the tree is read.
            Element inputRoot = inputDoc.getDocumentElement();
            inputRoot.normalize();
            // parse the OIF 11g COT file
            Document outputDoc = 
                builder.parse(oif11gCotFile);
            // Changes made under outputRoot are what gets written back to the COT file.
            Element outputRoot = outputDoc.getDocumentElement();
            // normalize the document (merge adjacent text nodes)
            outputRoot.normalize();

            // E.g.:
            /*
              <EntityConfig>
                <PeerProvider providerID="https://sp2.example:2203/...">
                  <PropertyGroup name="attr-value-filters">
                    <PropertyGroupItem>
                      <Property name="attr-name">domainName</Property>
                      <PropertiesList name="filters">
                        <PropertiesListItem ignoreCase="false">
                          <Property name="condition">equals</Property>
                          <Property name="expression">company.example</Property>
                        </PropertiesListItem>
                        <PropertiesListItem ignoreCase="true">
                          <Property name="condition">equals</Property>
                          <Property name="expression">company.example</Property>
                        </PropertiesListItem>
                      </PropertiesList>
                      <Property name="condition-operator">and</Property>
                    </PropertyGroupItem>
                    <PropertyGroupItem>
                      <Property name="attr-name">firstName</Property>
                      <PropertiesList name="filters">
                        <PropertiesListItem ignoreCase="false">
                          <Property name="condition">equals</Property>
                          <Property name="expression">John</Property>
                        </PropertiesListItem>
                      </PropertiesList>
                      <Property name="condition-operator">and</Property>
                    </PropertyGroupItem>
                  </PropertyGroup>
                  <PropertyGroup name="attr-value-mappings">
                    <PropertyGroupItem>
                      <Property name="attr-name">domainName</Property>
                      <PropertiesList name="mappings">
                        <PropertiesListItem ignoreCase="true">
                          <Property name="local-value">Acme</Property>
                          <Property name="external-value">ACME</Property>
                        </PropertiesListItem>
                      </PropertiesList>
                      <Property name="send-unmapped-values">true</Property>
                      <Property name="receive-unmapped-values">false</Property>
                    </PropertyGroupItem>
                    <PropertyGroupItem>
                      <Property name="attr-name">firstName</Property>
                      <PropertiesList name="mappings">
                        <PropertiesListItem ignoreCase="false">
                          <Property name="local-value">John</Property>
                          <Property name="external-value">Jonathan</Property>
                        </PropertiesListItem>
                        <PropertiesListItem ignoreCase="true">
                          <Property name="local-value">john</Property>
                          <Property name="external-value">JOHN</Property>
                        </PropertiesListItem>
                      </PropertiesList>
                      <Property name="send-unmapped-values">false</Property>
                      <Property name="receive-unmapped-values">true</Property>
                    </PropertyGroupItem>
                  </PropertyGroup>
                </PeerProvider>
              </EntityConfig>
              <!-- Wrapper element for OIF 11g Attribute Value Filters -->
              <PropertiesMap name="attr-value-filters">
                <!-- domainName filters -->
                <PropertiesMap name="domainName">
                  <Property name="condition-operator">and</Property>
                  <PropertiesMap name="filters">
                    <PropertiesMap name="1">
                      <Property name="ignoreCase">false</Property>
                      <Property name="condition">equals</Property>
                      <Property name="expression">company.example</Property>
                    </PropertiesMap>
                    <PropertiesMap name="2">
                      <Property name="ignoreCase">true</Property>
                      <Property name="condition">equals</Property>
                      <Property name="expression">company.example</Property>
                    </PropertiesMap>
                  </PropertiesMap>
                </PropertiesMap>
                <!-- firstName filters -->
                <PropertiesMap name="firstName">
                  <Property name="condition-operator">and</Property>
                  <PropertiesMap name="filters">
                    <PropertiesMap name="1">
                      <Property name="ignoreCase">false</Property>
                      <Property name="condition">equals</Property>
                      <Property name="expression">John</Property>            
                    </PropertiesMap>    
                  </PropertiesMap>
                </PropertiesMap>
              </PropertiesMap>
              <!-- Wrapper element for OIF 11g Attribute Value Mappings -->
              <PropertiesMap name="attr-value-mappings">
                <!-- domainName mappings -->
                <PropertiesMap name="domainName">
                  <Property name="send-unmapped-values">true</Property>
                  <Property name="receive-unmapped-values">false</Property>
                  <PropertiesMap name="mappings">
                    <PropertiesMap name="1">
                      <Property name="ignoreCase">true</Property>
                      <Property name="external-value">ACME</Property>
                      <Property name="local-value">Acme</Property>
                    </PropertiesMap>
                  </PropertiesMap>
                </PropertiesMap>
                <!-- firstName mappings -->
                <PropertiesMap name="firstName">
                  <Property name="send-unmapped-values">false</Property>
                  <Property name="receive-unmapped-values">true</Property>
                  <PropertiesMap name="mappings">
                    <PropertiesMap name="1">
                      <Property name="ignoreCase">false</Property>
                      <Property name="external-value">Jonathan</Property>
                      <Property name="local-value">John</Property>
                    </PropertiesMap>
                    <PropertiesMap name="2">
                      <Property name="ignoreCase">true</Property>
                      <Property name="external-value">JOHN</Property>
                      <Property name="local-value">john</Property>
                    </PropertiesMap>
                  </PropertiesMap>
                </PropertiesMap>
              </PropertiesMap>
            */
            // for each 10g peer provider
            NodeList peerProviderNodes = 
                MigrateUtils.getChildElementsByTagName10g(inputRoot,
                                                          "PeerProvider");
            // Providers are processed in document order. providerID is "" when the attribute is
            // missing, because getAttribute returns that for an absent attribute.
            for (int i = 0; i < peerProviderNodes.getLength(); i++) {
                // get the data for the provider
                Element peerProviderElt = (Element)peerProviderNodes.item(i);
                // get peer provider ID
                String peerProviderID = 
                    peerProviderElt.getAttribute("providerID");
                // get the associated 11g peer provider
                Element peerProviderElement = 
                    MigrateUtils.getCOTPeerProviderElement11g(outputRoot,
                                                              peerProviderID);
                // A null result is treated as the provider being absent from the circle of trust.
                // Its filters and mappings are skipped with a TRACE warning, and the loop moves on
                // to the next provider.
                if (peerProviderElement != null) {
                    // get the Config element for the peer provider
                    NodeList configNodes = 
                        MigrateUtils.getChildElementsByTagName11g(peerProviderElement,
                                                                  "http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                                  "Config");
                    // Only the first Config child is used.
                    Element configElement = (Element)configNodes.item(0);
                    // remove any attr-value-filters and attr-value-mappings
                    // elements if they exist
                    MigrateUtils.destroyPropertiesMapInConfig11g(configElement,
                                                                 "attr-value-filters");
                    // Both maps are removed for every matched provider before any migration,
                    // whether or not the 10g provider has these groups. The 10g data therefore
                    // replaces the 11g maps rather than adding to them.
                    MigrateUtils.destroyPropertiesMapInConfig11g(configElement,
                                                                 "attr-value-mappings");
                    
                    // get the property group elements
                    NodeList propertyGroupNodes = 
                        MigrateUtils.getChildElementsByTagName10g(peerProviderElt,
                                                                  "PropertyGroup");
                    // for each property group element
                    for (int j = 0; j < propertyGroupNodes.getLength(); j++) {
                        // get the property group
                        Element propertyGroupElt = 
                            (Element)propertyGroupNodes.item(j);
                        // get name of property group
                        String propertyGroupName = 
                            propertyGroupElt.getAttribute("name");
                        // handle attribute value filters
                        if ("attr-value-filters".equalsIgnoreCase(propertyGroupName)) {
                            // Group names are matched ignoring case, so "Attr-Value-Filters" is
                            // migrated like "attr-value-filters".
                            migrateAttributeValueFilters(configElement, 
                                                         propertyGroupElt);
                        }
                        // handle attribute value mappings
                        else if ("attr-value-mappings".equalsIgnoreCase(propertyGroupName)) {
                            migrateAttributeValueMappings(configElement, 
                                                          propertyGroupElt); 
                        } else {
                            // not a PropertyGroup of interest
                            m_logger.log(ODLLevel.TRACE,
                                         "WARNING: Invalid PropertyGroup " + 
                                         "name: " + propertyGroupName +
                                         ";cannot migrate config data in " +
                                         "this PropertyGroup");
                        }           
                    }
                } else {
                    // This is logged at TRACE rather than thrown, so a provider missing from the
                    // COT file does not stop the upgrade.
                    m_logger.log(ODLLevel.TRACE,
                                 "WARNING: cannot migrate attribute value " +
                                 "filters/mappings for Peer Provider with " + 
                                 "provider ID: " + peerProviderID +
                                 "; Peer Provider not defined in Circle " +
                                 "of Trust");
                }
            }
            // transform the DOM to persist the Document XML to file
            // get DOM
            DOMSource source = new DOMSource(outputRoot.getOwnerDocument());
            // StreamResult object for writing DOM to an XML file
            StreamResult result = 
                new StreamResult(oif11gCotFile);
            // create a transformer to write the DOM to file
            TransformerFactory transFactory = 
                TransformerFactory.newInstance();
            // The tree is written back even when no provider matched, so every successful run
            // rewrites the COT file in the transformer's formatting.
            Transformer transformer = transFactory.newTransformer();
            // indent the output and omit the XML declaration
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The rewritten COT file has no XML declaration and is re-indented.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, 
                                          "yes");
            // write to file
            transformer.transform(source, result);
        } catch (Exception e) {
            // Any exception is logged at ERROR and rethrown as UpgradeException, including runtime
            // ones such as a ClassCastException or NullPointerException from the DOM walk. The COT
            // file is written only by the last step of the try block, so a failure before that
            // step leaves the file as it was.
            m_logger.log(ODLLevel.ERROR, e.getMessage());
            throw new UpgradeException(e.getMessage(), e);
        }
        
        // This is reached only when no exception was thrown. On failure, the ERROR entry and the
        // UpgradeException take the place of the exit record.
        m_logger.exiting(THIS_CLASS_NAME, op);
    }
    
    /**
     * Builds one attr-value-filters map under configElement and fills it with one map per
     * attribute, taken from the PropertyGroupItems in document order. Items without an attr-name
     * are skipped. For a repeated attr-name, only the first item is migrated.
     */
    private void migrateAttributeValueFilters(Element configElement, 
                                              Element propertyGroupElt) {
        // The following element is where all 11g attr-value-filters
        // for this Peer Provider are migrated
        Element attrValueFiltersMap = 
            configElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                             "PropertiesMap");
        // The map is appended before it is filled. It is therefore present, possibly empty, even
        // when the group has no PropertyGroupItem or none can be migrated.
        configElement.appendChild(attrValueFiltersMap);
        // set the name attribute of the map
        attrValueFiltersMap.setAttribute("name", "attr-value-filters");
        // for each PropertyGroupItem element
        // this is an attribute for which filters are defined
        NodeList propertyGroupItemNodes = 
            MigrateUtils.getChildElementsByTagName10g(propertyGroupElt, 
                                                      "PropertyGroupItem");
        for (int k = 0; k < propertyGroupItemNodes.getLength(); k++) {
            // get the data for the attribute to filter
            // E.g.: (note attr-name  property value)
            /*
            <PropertyGroupItem>
              <Property name="attr-name">domainName</Property>
              <PropertiesList name="filters">
                <PropertiesListItem ignoreCase="false">
                  <Property name="condition">equals</Property>
                  <Property name="expression">company.example</Property>
                </PropertiesListItem>
              </PropertiesList>
              <Property name="condition-operator">and</Property>
            </PropertyGroupItem>
             */
            Element propertyGroupItemElt = 
                (Element)propertyGroupItemNodes.item(k);
            // get attr-name and condition-operator property values
            NodeList propertyNodes = 
                MigrateUtils.getChildElementsByTagName10g(propertyGroupItemElt, 
                                                          "Property");
            // null means "not seen yet". The first matching Property sets each value, and later
            // ones are logged.
            String attrNamePropertyValue = null;
            String conditionOperatorPropertyValue = null;
            for (int l = 0; l < propertyNodes.getLength(); l++) {
                Element propertyElt = (Element)propertyNodes.item(l);
                String propertyName = propertyElt.getAttribute("name");
                if ("attr-name".equalsIgnoreCase(propertyName)) {
                    // The first occurrence wins. An empty attr-name still counts as found, because
                    // getTextContent returns "" rather than null. A later non-empty attr-name is
                    // then only logged as a duplicate, and the item is rejected by the empty check
                    // below.
                    if (attrNamePropertyValue == null) {
                        // set the attr-name for the filter
                        attrNamePropertyValue = propertyElt.getTextContent();
                    } else {
                        m_logger.log(ODLLevel.TRACE,
                                     "WARNING: Multiple attr-name " +
                                     "elements defined for PropertyGroupItem " + 
                                     "at index: " + k + "; will migrate " + 
                                     "attr-name: " + attrNamePropertyValue);
                    }
                } else if ("condition-operator".equalsIgnoreCase(propertyName)) {
                    // If no condition-operator is found, the value stays null. The attribute map
                    // is still created, only without that property.
                    if (conditionOperatorPropertyValue == null) {
                        // get the condition-operator for the attribute
                        conditionOperatorPropertyValue = 
                                propertyElt.getTextContent();                
                    } else {
                        m_logger.log(ODLLevel.TRACE,
                                     "WARNING: Multiple condition-operator " +
                                     "elements defined for PropertyGroupItem " + 
                                     "at index: " + k + "; will migrate " + 
                                     "condition-operator: " + conditionOperatorPropertyValue);                        
                    }
                }
                // N.B.: PropertyGroupItem Property elements of unknown
                // name are ignored
            }
            // verify attribute name specified
            if (attrNamePropertyValue==null ||
                "".equals(attrNamePropertyValue)) {
                // Without an attr-name the item is skipped entirely, including all its filters,
                // since the attribute map is named after it.
                m_logger.log(ODLLevel.TRACE,
                             "WARNING: Property attr-name not defined in " +
                             "PropertyGroupItem at index: " + k + "; " +
                             "cannot migrate");
            } else {                
                // create PropertiesMap for the attribute, avoiding duplicates
                if (MigrateUtils.propertiesMapExistsInConfig11g(attrValueFiltersMap, 
                                                                attrNamePropertyValue)) {
                    // The check sees only maps already appended to this attr-value-filters map,
                    // that is, earlier items in the same group. The attribute map is appended
                    // before its filters are migrated, so a later item with the same name is
                    // caught here.
                    m_logger.log(ODLLevel.TRACE, 
                                 "WARNING: Duplicate set of filters for " +
                                 "attribute: " + attrNamePropertyValue + 
                                 "; will only migrate first set");
                } else {
                    // example resulting OIF 11g config
                    /*
                    <PropertiesMap name="domainName">
                      <Property name="condition-operator">and</Property>
                      <PropertiesMap name="filters">
                        <PropertiesMap name="1">
                          <Property name="ignoreCase">false</Property>
                          <Property name="condition">equals</Property>
                          <Property name="expression">company.example</Property>
                        </PropertiesMap>
                        <PropertiesMap name="2">
                          <Property name="ignoreCase">true</Property>
                          <Property name="condition">equals</Property>
                          <Property name="expression">company.example</Property>
                        </PropertiesMap>
                      </PropertiesMap>
                    </PropertiesMap>
                     */
                    Element attrFilterMapElement =
                        attrValueFiltersMap.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                                          "PropertiesMap");
                    // set the name attribute of the map
                    attrFilterMapElement.setAttribute("name", attrNamePropertyValue);
                    // add the map to attr-value-filters map
                    attrValueFiltersMap.appendChild(attrFilterMapElement);
                    // add condition-operator property
                    addStringPropertyToPropertiesMap(attrFilterMapElement,
                                                     "condition-operator",
                                                     conditionOperatorPropertyValue,
                                                     "PropertyGroupItem",
                                                     k);
                    // migrate filters for this attribute
                    migrateAttrFilterPropertiesList(attrFilterMapElement, 
                                                    propertyGroupItemElt, 
                                                    attrNamePropertyValue);
                }
            }
        }
    }
    
    /**
     * Turns the "filters" PropertiesList of one PropertyGroupItem into a "filters" map of numbered
     * filter maps. Only the first list named "filters" is migrated; lists of any other name are
     * logged and skipped.
     */
    private void migrateAttrFilterPropertiesList(Element attrFilterMapElement,
                                                 Element propertyGroupItemElt,
                                                 String attrNamePropertyValue) {
        // get the PropertiesList
        // E.g.:
        /*
        <PropertiesList name="filters">
          <PropertiesListItem ignoreCase="false">
            <Property name="condition">equals</Property>
            <Property name="expression">company.example</Property>
          </PropertiesListItem>
          <PropertiesListItem ignoreCase="true">
            <Property name="condition">equals</Property>
            <Property name="expression">company.example</Property>
          </PropertiesListItem>          
        </PropertiesList> 
         */
        NodeList propertiesListNodes = 
            MigrateUtils.getChildElementsByTagName10g(propertyGroupItemElt, 
                                                      "PropertiesList");
        // handle PropertiesList filters
        for (int l = 0; l < propertiesListNodes.getLength(); l++) {
            // getAttribute gives "" for a list without a name, which falls through to the
            // invalid-name warning.
            Element propertiesListElt = (Element)propertiesListNodes.item(l);
            // get name of PropertiesList
            String propertiesListName = propertiesListElt.getAttribute("name");
            // handle filters
            if ("filters".equalsIgnoreCase(propertiesListName)) {
                // First check if this filter already defined (i.e. more
                // than one filter PropertiesList element defined for attr)
                if (MigrateUtils.propertiesMapExistsInConfig11g(attrFilterMapElement,
                                                                "filters")) {
                    // filtersMapElement is appended before its items are added, so a second
                    // "filters" list for the same attribute is found here and skipped.
                    m_logger.log(ODLLevel.TRACE, 
                                 "WARNING: Duplicate PropertiesList " + 
                                 "'filters' for attribute: " + 
                                 attrNamePropertyValue + "; only first " + 
                                 "PropertiesList will be migrated");
                } else {
                    // example resulting OIF 11g config filters
                    /*
                    <PropertiesMap name="filters">
                      <PropertiesMap name="1">
                        <Property name="ignoreCase">false</Property>
                        <Property name="condition">equals</Property>
                        <Property name="expression">company.example</Property>
                      </PropertiesMap>
                      <PropertiesMap name="2">
                        <Property name="ignoreCase">true</Property>
                        <Property name="condition">equals</Property>
                        <Property name="expression">company.example</Property>
                      </PropertiesMap>                                        
                    </PropertiesMap> 
                     */
                    Element filtersMapElement =
                        attrFilterMapElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                                                "PropertiesMap");
                    // set the name attribute of the map
                    filtersMapElement.setAttribute("name", propertiesListName);
                    // add the map to attrFilterMap
                    attrFilterMapElement.appendChild(filtersMapElement);
                    // 11g attribute filters are a PropertiesMap with indexes
                    // from 1 to N where N is the number of
                    // PropertiesListItems that specify attribute filters
                    // get the PropertiesListItem elements
                    NodeList propertiesListItemNodes = 
                        MigrateUtils.getChildElementsByTagName10g(propertiesListElt, 
                                                                  "PropertiesListItem");
                    // Each PropertiesListItem becomes a map named by its position plus one, so
                    // three items give "1", "2" and "3". Numbering follows position, not validity.
                    // An item whose properties are all rejected still gets its numbered map,
                    // possibly empty, and the next item still takes the next number.
                    for (int m = 0; m < propertiesListItemNodes.getLength(); m++) {
                        // get the PropertiesListItem
                        Element propertiesListItemElt = 
                            (Element)propertiesListItemNodes.item(m);
                        // create PropertiesMap for filter in
                        // OIF 11g config
                        Element filterMapElement =
                            attrFilterMapElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                                               "PropertiesMap");
                        // set the name attribute of the map
                        // (indexes from 1 to N, where N is the number 
                        // of filters defined for the attribute)
                        filterMapElement.setAttribute("name", String.valueOf(m+1));
                        // add the PropertiesMap to the "filters" PropertiesMap
                        filtersMapElement.appendChild(filterMapElement);
                        // for each filter, add boolean property ignoreCase
                        String ignoreCaseAttrValue =
                            propertiesListItemElt.getAttribute("ignoreCase");
                        // add the property to the map
                        addBooleanPropertyToPropertiesMap(filterMapElement,
                                                          "ignoreCase",
                                                          ignoreCaseAttrValue,
                                                          "PropertiesListItem",
                                                          m);
                        // for each filter, add boolean property isBase64
                        // only if it is set
                        String isBase64AttrValue = 
                            propertiesListItemElt.getAttribute("isBase64");
                        // The length test is what skips an unset isBase64, since getAttribute
                        // returns "" for a missing attribute. ignoreCase, by contrast, is always
                        // passed on. An item without ignoreCase gets a "not set" warning and no
                        // ignoreCase property.
                        if ((isBase64AttrValue != null) &&
                            (isBase64AttrValue.length() > 0)) {
                            // add the property to the map
                            addBooleanPropertyToPropertiesMap(filterMapElement,
                                                              "isBase64",
                                                              isBase64AttrValue,
                                                              "PropertiesListItem",
                                                              m);
                        }
                        // for each filter, add string properties
                        // condition and expression
                        NodeList filterPropertyNodes = 
                            MigrateUtils.getChildElementsByTagName10g(propertiesListItemElt, 
                                                                      "Property");
                        // Names are matched ignoring case. The first condition and the first
                        // expression in the item are kept.
                        for (int n = 0; n < filterPropertyNodes.getLength(); n++) {
                            Element filterPropertyElt =
                                (Element)filterPropertyNodes.item(n);
                            String filterPropetyName = 
                                filterPropertyElt.getAttribute("name");
                            // Property names are matched ignoring case, but the 11g property is
                            // always written under the lowercase name.
                            if ("condition".equalsIgnoreCase(filterPropetyName)) {
                                addStringPropertyFromElementToPropertiesMap(filterMapElement,
                                                                            filterPropertyElt,
                                                                            "condition",
                                                                            "PropertiesListItem",
                                                                            m);
                            } else if ("expression".equalsIgnoreCase(filterPropetyName)) {
                                addStringPropertyFromElementToPropertiesMap(filterMapElement,
                                                                            filterPropertyElt,
                                                                            "expression",
                                                                            "PropertiesListItem",
                                                                            m);
                            } else {
                                // m is zero-based, so the warning for the item migrated into map
                                // "1" reports index 0.
                                m_logger.log(ODLLevel.TRACE,
                                             "WARNING: Invalid Property name: " + 
                                             filterPropetyName + " in PropertiesListItem " +
                                             "at index: " + m + 
                                             "; element will not be " + 
                                             "migrated");
                            }
                        }
                    }
                }
            } else {
                // Lists of any other name, including one named "mappings", are skipped here.
                m_logger.log(ODLLevel.TRACE,
                             "WARNING: Invalid PropertiesList name: " + propertiesListName + 
                             "; element will not be migrated");     
            }
        }
    }
    
    /**
     * Builds one attr-value-mappings map under configElement, with one map per attribute taken
     * from the PropertyGroupItems in document order. Items without an attr-name are skipped. For a
     * repeated attr-name, only the first item is migrated.
     */
    private void migrateAttributeValueMappings(Element configElement, 
                                               Element propertyGroupElt) {
        // The following element is where all 11g attr-value-mappings
        // for this Peer Provider are migrated
        Element attrValueMappingsMap = 
            configElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                             "PropertiesMap");
        // The map is appended before it is filled, so it is present, possibly empty, even when no
        // PropertyGroupItem can be migrated.
        configElement.appendChild(attrValueMappingsMap);
        // set the name attribute of the map
        attrValueMappingsMap.setAttribute("name", "attr-value-mappings");
        // for each PropertyGroupItem element
        // this is an attribute for which mappings are defined
        NodeList propertyGroupItemNodes = 
            MigrateUtils.getChildElementsByTagName10g(propertyGroupElt, 
                                                      "PropertyGroupItem");
        for (int k = 0; k < propertyGroupItemNodes.getLength(); k++) {
            // get the data for the attribute to map
            // E.g.: (note attr-name  property value)
            /*
            <PropertyGroupItem>
              <Property name="attr-name">firstName</Property>
              <PropertiesList name="mappings">
                <PropertiesListItem ignoreCase="false">
                  <Property name="local-value">John</Property>
                  <Property name="external-value">Jonathan</Property>
                </PropertiesListItem>
                <PropertiesListItem ignoreCase="true">
                  <Property name="local-value">john</Property>
                  <Property name="external-value">JOHN</Property>
                </PropertiesListItem>
              </PropertiesList>
              <Property name="send-unmapped-values">false</Property>
              <Property name="receive-unmapped-values">true</Property>
            </PropertyGroupItem>          
            */
            Element propertyGroupItemElt = 
                (Element)propertyGroupItemNodes.item(k);
            // get attr-name, send-unmapped-values and
            // receive-unmapped-values property values
            NodeList propertyNodes = 
                MigrateUtils.getChildElementsByTagName10g(propertyGroupItemElt, 
                                                          "Property");
            // null means "not seen yet". The first matching Property sets each value, and later
            // ones are logged.
            String attrNamePropertyValue = null;
            String sendUnmappedValuesPropertyValue = null;
            String receiveUnmappedValuesPropertyValue = null;
            for (int l = 0; l < propertyNodes.getLength(); l++) {
                Element propertyElt = (Element)propertyNodes.item(l);
                String propertyName = propertyElt.getAttribute("name");
                if ("attr-name".equalsIgnoreCase(propertyName)) {
                    // The first occurrence wins. An empty attr-name still counts as found, because
                    // getTextContent returns "" rather than null, so a later non-empty one is only
                    // logged and the item is rejected by the empty check below.
                    if (attrNamePropertyValue == null) {
                        // set the attr-name for the mapping
                        attrNamePropertyValue = propertyElt.getTextContent();
                    } else {
                        m_logger.log(ODLLevel.TRACE,
                                     "WARNING: Multiple attr-name " +
                                     "elements defined for PropertyGroupItem " + 
                                     "at index: " + k + "; will migrate " + 
                                     "attr-name: " + attrNamePropertyValue);
                    }
                } else if ("send-unmapped-values".equalsIgnoreCase(propertyName)) {
                    // If send-unmapped-values or receive-unmapped-values is never found, the value
                    // stays null and the boolean helper logs it as not set. The attribute map is
                    // still created without that property.
                    if (sendUnmappedValuesPropertyValue == null) {
                        // get the send-unmapped-values for the attribute
                        sendUnmappedValuesPropertyValue = 
                                propertyElt.getTextContent();                
                    } else {
                        m_logger.log(ODLLevel.TRACE,
                                     "WARNING: Multiple send-unmapped-values " +
                                     "elements defined for PropertyGroupItem " + 
                                     "at index: " + k + "; will migrate " + 
                                     "send-unmapped-values: " + sendUnmappedValuesPropertyValue);                        
                    }
                } else if ("receive-unmapped-values".equalsIgnoreCase(propertyName)) {
                    if (receiveUnmappedValuesPropertyValue == null) {
                        // get the receive-unmapped-values for the attribute
                        receiveUnmappedValuesPropertyValue =
                                propertyElt.getTextContent();                
                    } else {
                        m_logger.log(ODLLevel.TRACE,
                                     "WARNING: Multiple receive-unmapped-values " +
                                     "elements defined for PropertyGroupItem " + 
                                     "at index: " + k + "; will migrate " + 
                                     "receive-unmapped-values: " + receiveUnmappedValuesPropertyValue);                        
                    }
                }
                // N.B.: PropertyGroupItem Property elements of unknown
                // name are ignored
            }
            // verify attribute name specified
            if (attrNamePropertyValue==null || 
                "".equals(attrNamePropertyValue)) {
                // Without an attr-name the item is skipped entirely, including all its mappings,
                // since the attribute map is named after it.
                m_logger.log(ODLLevel.TRACE,
                             "WARNING: Property attr-name not defined in " +
                             "PropertyGroupItem at index: " + k + "; " +
                             "cannot migrate");
            } else {
                // create PropertiesMap for the attribute
                // if the attr-value-mappings PropertiesMap for
                // this attribute has already been defined, avoid 
                // a duplication
                if (MigrateUtils.propertiesMapExistsInConfig11g(attrValueMappingsMap, 
                                                                attrNamePropertyValue)) {
                    // Only earlier items in the same group are seen here. The attribute map is
                    // appended before its mappings are migrated, so a later item with the same
                    // name is caught.
                    m_logger.log(ODLLevel.TRACE, 
                                 "WARNING: Duplicate set of mappings for " +
                                 "attribute: " + attrNamePropertyValue + 
                                 "; will only migrate first set");
                } else {
                    // example resulting OIF 11g config
                    /*
                    <PropertiesMap name="domainName">
                      <Property name="send-unmapped-values">true</Property>
                      <Property name="receive-unmapped-values">false</Property>
                      <PropertiesMap name="mappings">
                        <PropertiesMap name="1">
                          <Property name="ignoreCase">true</Property>
                          <Property name="external-value">ACME</Property>
                          <Property name="local-value">Acme</Property>
                        </PropertiesMap>
                      </PropertiesMap>
                    </PropertiesMap>
                     */
                    Element attrMappingsMapElement =
                        attrValueMappingsMap.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                                          "PropertiesMap");
                    // set the name attribute of the map
                    attrMappingsMapElement.setAttribute("name", attrNamePropertyValue);
                    // add the map to attr-value-mappings map
                    attrValueMappingsMap.appendChild(attrMappingsMapElement);
                    // add property send-unmapped-values
                    addBooleanPropertyToPropertiesMap(attrMappingsMapElement,
                                                      "send-unmapped-values",
                                                      sendUnmappedValuesPropertyValue,
                                                      "PropertyGroupItem",
                                                      k);
                    // add property receive-unmapped-values
                    addBooleanPropertyToPropertiesMap(attrMappingsMapElement,
                                                      "receive-unmapped-values",
                                                      receiveUnmappedValuesPropertyValue,
                                                      "PropertyGroupItem",
                                                      k);
                    // migrate mappings for this attribute
                    migrateAttrMappingPropertiesList(attrMappingsMapElement, 
                                                     propertyGroupItemElt, 
                                                     attrNamePropertyValue);                    
                }
            }
        }
    }
    
    /**
     * Turns the "mappings" PropertiesList of one PropertyGroupItem into a "mappings" map of
     * numbered mapping maps. Only the first list named "mappings" is migrated; lists of any other
     * name are logged and skipped.
     */
    private void migrateAttrMappingPropertiesList(Element attrMappingsMapElement,
                                                  Element propertyGroupItemElt,
                                                  String attrNamePropertyValue) {
        // get the PropertiesList
        // E.g.:
        /*
        <PropertiesList name="mappings">
          <PropertiesListItem ignoreCase="false">
            <Property name="local-value">John</Property>
            <Property name="external-value">Jonathan</Property>
          </PropertiesListItem>
          <PropertiesListItem ignoreCase="true">
            <Property name="local-value">john</Property>
            <Property name="external-value">JOHN</Property>
          </PropertiesListItem>        
        </PropertiesList>
         */
        NodeList propertiesListNodes = 
            MigrateUtils.getChildElementsByTagName10g(propertyGroupItemElt, 
                                                      "PropertiesList");
        // handle PropertiesList mappings
        for (int l = 0; l < propertiesListNodes.getLength(); l++) {
            // getAttribute gives "" for a list without a name, which falls through to the
            // invalid-name warning.
            Element propertiesListElt = (Element)propertiesListNodes.item(l);
            // get name of PropertiesList
            String propertiesListName = propertiesListElt.getAttribute("name");
            // handle mappings
            if ("mappings".equalsIgnoreCase(propertiesListName)) {
                // First check if this mapping already defined (i.e.  more
                // than one mapping PropertiesList element defined for given
                // attribute)
                if (MigrateUtils.propertiesMapExistsInConfig11g(attrMappingsMapElement,
                                                                "mappings")) {
                    // mappingsMapElement is appended before its items are added, so a second
                    // "mappings" list for the same attribute is found here and skipped.
                    m_logger.log(ODLLevel.TRACE, 
                                 "WARNING: Duplicate PropertiesList " + 
                                 "'mappings' for attribute: " + 
                                 attrNamePropertyValue + "; only first " + 
                                 "PropertiesList will be migrated");
                } else {
                    // example resulting OIF 11g config mappings
                    /*
                    <PropertiesMap name="mappings">
                      <PropertiesMap name="1">
                        <Property name="ignoreCase">true</Property>
                        <Property name="external-value">ACME</Property>
                        <Property name="local-value">Acme</Property>
                      </PropertiesMap> 
                    </PropertiesMap>
                     */
                    Element mappingsMapElement =
                        attrMappingsMapElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                                               "PropertiesMap");
                    // set the name attribute of the map
                    mappingsMapElement.setAttribute("name", propertiesListName);
                    // add the map to attrMappingsMap
                    attrMappingsMapElement.appendChild(mappingsMapElement);
                    // 11g attribute mappings are a PropertiesMap with indexes
                    // from 1 to N where N is the number of
                    // PropertiesListItems that specify attribute mappings
                    // get the PropertiesListItem elements
                    NodeList propertiesListItemNodes = 
                        MigrateUtils.getChildElementsByTagName10g(propertiesListElt, 
                                                                  "PropertiesListItem");
                    // Each PropertiesListItem becomes a map named by its position plus one, so two
                    // items give "1" and "2". An item whose properties are all rejected still
                    // takes its number and gets a possibly empty map.
                    for (int m = 0; m < propertiesListItemNodes.getLength(); m++) {
                        // get the PropertiesList item
                        Element propertiesListItemElt = 
                            (Element)propertiesListItemNodes.item(m);
                        // create PropertiesMap for mapping in OIF 11g config
                        Element mappingMapElement =
                            attrMappingsMapElement.getOwnerDocument().createElementNS("http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
                                                                                 "PropertiesMap");
                        // set the name attribute of the map
                        // (indexes from 1 to N, where N is the number 
                        // of mappings defined for the attribute)
                        mappingMapElement.setAttribute("name", String.valueOf(m+1));
                        // add the PropertiesMap to the "mappings" PropertiesMap
                        mappingsMapElement.appendChild(mappingMapElement);
                        // for each mapping, add boolean property ignoreCase
                        String ignoreCaseAttrValue =
                            propertiesListItemElt.getAttribute("ignoreCase");
                        // add the property to the map
                        addBooleanPropertyToPropertiesMap(mappingMapElement,
                                                          "ignoreCase",
                                                          ignoreCaseAttrValue,
                                                          "PropertiesListItem",
                                                          m);
                        // for each mapping, add boolean property default
                        // only if it is set
                        String defaultAttrValue = 
                            propertiesListItemElt.getAttribute("default");
                        // default and isExternalNull are added only when the attribute is present,
                        // since a missing attribute reads as "". ignoreCase is always passed on
                        // and is logged as not set when absent.
                        if ((defaultAttrValue != null) &&
                            (defaultAttrValue.length() > 0)) {
                            // add the property to the map
                            addBooleanPropertyToPropertiesMap(mappingMapElement,
                                                              "default",
                                                              defaultAttrValue,
                                                              "PropertiesListItem",
                                                              m);
                        }
                        // for each mapping, add boolean property
                        // isExternalNull only if it is set
                        String isExternalNullAttrValue = 
                            propertiesListItemElt.getAttribute("isExternalNull");
                        if ((isExternalNullAttrValue != null) &&
                            (isExternalNullAttrValue.length() > 0)) {
                            // add the property to the map
                            addBooleanPropertyToPropertiesMap(mappingMapElement,
                                                              "isExternalNull",
                                                              isExternalNullAttrValue,
                                                              "PropertiesListItem",
                                                              m);
                        }
                        // for each mapping, add string properties
                        // external-value and local-value
                        NodeList mappingPropertyNodes = 
                            MigrateUtils.getChildElementsByTagName10g(propertiesListItemElt, 
                                                                      "Property");
                        // Names are matched ignoring case. The first external-value and the first
                        // local-value in the item are kept.
                        for (int n = 0; n < mappingPropertyNodes.getLength(); n++) {
                            Element mappingPropertyElt =
                                (Element)mappingPropertyNodes.item(n);
                            String mappingPropetyName = 
                                mappingPropertyElt.getAttribute("name");
                            // The 11g property is always written under the lowercase name,
                            // whatever case the 10g name used.
                            if ("external-value".equalsIgnoreCase(mappingPropetyName)) {
                                addStringPropertyFromElementToPropertiesMap(mappingMapElement,
                                                                            mappingPropertyElt,
                                                                            "external-value",
                                                                            "PropertiesListItem",
                                                                            m);
                            } else if ("local-value".equalsIgnoreCase(mappingPropetyName)) {
                                addStringPropertyFromElementToPropertiesMap(mappingMapElement,
                                                                            mappingPropertyElt,
                                                                            "local-value",
                                                                            "PropertiesListItem",
                                                                            m);
                            } else {
                                // m is zero-based, so the warning for the item migrated into map
                                // "1" reports index 0.
                                m_logger.log(ODLLevel.TRACE,
                                             "WARNING: Invalid Property name: " + 
                                             mappingPropetyName + " in PropertiesListItem " +
                                             "at index: " + m + 
                                             "; element will not be " + 
                                             "migrated");
                            }
                        }
                    }
                }
            } else {
                // Lists of any other name, including one named "filters", are skipped here.
                m_logger.log(ODLLevel.TRACE,
                             "WARNING: Invalid PropertiesList name: " + propertiesListName + 
                             "; element will not be migrated");     
            }
        }
    }
    
    /**
     * Converts a 10g flag to its 11g form and adds it as a boolean property, or logs and skips it.
     * Only the exact strings "1" and "0" are translated. "true" and "false" are accepted in any
     * letter case and written unchanged, so "TRUE" stays "TRUE". Anything else is rejected: "yes",
     * "2" and " 1 " with surrounding whitespace each log an invalid-value warning and add nothing.
     */
    private void addBooleanPropertyToPropertiesMap(Element mapElement, 
                                                   String name, 
                                                   String value, 
                                                   String parentEltType, 
                                                   int parentEltIndex) {
        // if true value is 10g "1" replace with 11g "true"
        if ("1".equals(value)) {
            // The conversion runs before the empty check and matches exactly, so "01" or "1.0" is
            // not converted and is rejected below as an invalid value.
            value = "true";
        } else if ("0".equals(value)) {
            // if false value is 10g "0" replace with 11g "false"
            value = "false";
        }
        // verify value defined 
        if (value==null || "".equals(value)) {
            // value is null when a Property element was never found (send-unmapped-values,
            // receive-unmapped-values). It is empty when an XML attribute is missing, since DOM
            // getAttribute returns "" for an absent attribute. Both cases end here with a "not
            // set" warning.
            m_logger.log(ODLLevel.TRACE,
                         "WARNING: " + name + " is not set in " + 
                         parentEltType + " at index: " + parentEltIndex +
                         "; it will not be migrated");
        } else if ("false".equalsIgnoreCase(value) || 
                   "true".equalsIgnoreCase(value)) {    
            // The value is written in its original letter case.
            MigrateUtils.addPropertyToPropertiesMap11g(mapElement,
                                                       name,
                                                       value,
                                                       "boolean");
        } else {
            m_logger.log(ODLLevel.TRACE,
                         "WARNING: Invalid value: " + value + " for " + 
                         name + " in " + parentEltType + 
                         " at index: " + parentEltIndex +
                         "; it will not be migrated");
        }        
    }
    
    /**
     * Only null is rejected; an empty string is written as an empty property. Values passed in by
     * addStringPropertyFromElementToPropertiesMap come from an element's text content, which DOM
     * returns as a string. In practice, only a missing condition-operator arrives here as null.
     */
    private void addStringPropertyToPropertiesMap(Element mapElement, 
                                                  String name, 
                                                  String value,
                                                  String parentEltType,
                                                  int parentEltIndex) {
        if (value != null) {
            MigrateUtils.addPropertyToPropertiesMap11g(mapElement,
                                                       name,
                                                       value,
                                                       "string");
        } else {
            m_logger.log(ODLLevel.TRACE,
                         "WARNING: Property " + name + " is not defined in " +
                         parentEltType + " at index " + parentEltIndex);
        }
    }
    
    /**
     * Adds a string property from a 10g Property element unless the 11g map already holds one of
     * that name. The check looks at the map being filled, which is new for each list item. So the
     * first condition, expression, local-value or external-value within an item wins, and later
     * ones are logged.
     */
    private void addStringPropertyFromElementToPropertiesMap(Element mapElement,
                                                             Element propertyElt, 
                                                             String name,
                                                             String parentEltType,
                                                             int parentEltIndex) {
        // avoid duplicates
        if (!MigrateUtils.propertyExistsInConfig11g(mapElement, name)) {
            // get property value
            String mappingPropertyValue = propertyElt.getTextContent();
            // add property
            addStringPropertyToPropertiesMap(mapElement, 
                                             name, 
                                             mappingPropertyValue,
                                             parentEltType,
                                             parentEltIndex);
        } else {
            // A second Property of the same name in one item; the value already added is kept.
            m_logger.log(ODLLevel.TRACE,
                         "WARNING: Property " + name + " is defined more than once " +
                         "in " + parentEltType + " at index: " + parentEltIndex + 
                         "; only first value will be migrated");
        }
    }
 }
