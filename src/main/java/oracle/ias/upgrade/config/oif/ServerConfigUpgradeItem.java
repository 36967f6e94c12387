/*
 * Merges the OIF server settings from the 10g config XML into the 11g config XML, then writes the
 * merged document back over the 11g file. doUpgrade parses both files and first scans the 10g
 * idpglobal properties to set the from10142 flag. It then walks each 10g Config element that has a
 * matching 11g config. For each one it copies plain properties, renames two keystore properties,
 * and rebuilds property sets as 11g PropertiesList elements. Values it sees along the way are held
 * in locals and, after the walk, fanned out to the per-protocol 11g configs. The 11g file is
 * written only as the last step, so any earlier failure leaves it untouched.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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
 * An upgrade item whose whole job is doUpgrade. It hands the fixed item name and the absolute path
 * of the 10g config to OIFUpgradeItem, and reads every other input from the OIFConfigUpgrade given
 * to the constructor.
 */
public class ServerConfigUpgradeItem extends OIFUpgradeItem {

	/**
	 * Passed to the logger's entering and exiting calls. It is a literal, not derived from the
	 * class, so it must be edited by hand if this class is renamed or moved.
	 */
	private static final String THIS_CLASS_NAME = "oracle.ias.upgrade.config.oif.ServerConfigUpgradeItem";
	/**
	 * Display name handed to the OIFUpgradeItem constructor together with the 10g config path.
	 */
	private static final String THIS_UPGRADE_ITEM_NAME = "OIF Server Configuration Parameters";
	
    /**
     * After construction, doUpgrade reads only isRetainPorts from this object, to decide whether
     * port and soapport carry over from 10g.
     */
    private OIFConfigUpgrade m_configUpgrade;
	/**
	 * Obtained from the OIFConfigUpgrade rather than created here. It receives entering and
	 * exiting traces and the message of any failure before that failure is rethrown.
	 */
	private Logger m_logger;

	/**
	 * Source document. doUpgrade only parses it and never writes to it.
	 */
	private File oif10gConfigFile;
	/**
	 * Both the template and the destination: doUpgrade parses it to get the existing 11g structure
	 * and property types, then overwrites the same file with the merged result.
	 */
	private File oif11gConfigFile;

	/**
	 * Reads the 10g file from oifConfigUpgrade twice: once for the super call and once for the
	 * field. A null 10g file makes the super call throw NullPointerException before any field is
	 * assigned.
	 */
	public ServerConfigUpgradeItem(OIFConfigUpgrade oifConfigUpgrade) {
		super(THIS_UPGRADE_ITEM_NAME, oifConfigUpgrade.getOif10gConfigFile().getAbsolutePath() );
		this.m_configUpgrade = oifConfigUpgrade;
		this.m_logger = oifConfigUpgrade.getLogger();
		this.oif10gConfigFile = oifConfigUpgrade.getOif10gConfigFile();
		this.oif11gConfigFile = oifConfigUpgrade.getOif11gConfigFile();
	}

	/**
	 * Runs the whole merge in memory and serialises it to the 11g file only at the end. Any
	 * exception, including a NumberFormatException from a non-numeric timeout or clock drift, is
	 * logged and rethrown as UpgradeException, and the 11g file is then not rewritten.
	 */
	@Override
	public void doUpgrade() throws UpgradeException {
    	// Logged before the try, while the matching exiting call runs only on success, because the
    	// catch block rethrows.
    	m_logger.entering(THIS_CLASS_NAME, "doUpgrade");

		// A single try covers parsing, merging and writing, so every failure path leaves through
		// the same log-and-wrap handler below.
		try {

			//Parse
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With namespace awareness, parsed elements carry namespace URIs, consistent with the
			// PropertiesList elements this method later creates with createElementNS.
			factory.setNamespaceAware(true);
			// Do not resolve external entities from the config files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The same builder parses both files one after the other. The documents stay
			// independent, and elements are only ever created in the 11g document.
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Throws if the 10g file is missing or malformed; the catch turns that into
			// UpgradeException.
			Document inputDoc = builder.parse(oif10gConfigFile);
			Element inputRoot = inputDoc.getDocumentElement();
			// Normalising merges adjacent text nodes and drops empty ones, so the getTextContent
			// calls below read each property value as one string.
			inputRoot.normalize();
			// Only this document is modified and saved. Its existing configs, properties and types
			// decide which 10g values have a place to go.
			Document outputDoc = builder.parse(oif11gConfigFile);
			Element outputRoot = outputDoc.getDocumentElement();
			outputRoot.normalize();

			// Values collected from the 10g config

			String idpRequestTimeout = null;
			// Each local below holds the raw text of one 10g property recorded during the second
			// pass, or stays null when that property never appears. Most post-loop blocks treat
			// null and empty alike and skip their write. The exceptions are the two
			// forceconsenturl values, which become an empty string, and the two spsaml20 values,
			// whose absence writes false.
			String spRequestTimeout = null;
			String idpServerClockDrift = null;
			String spServerClockDrift = null;
			String idpForceConsent = null;
			String idpForceConsentURL = null;
			String idpSendSignedAssertion = null;
			String idpLiberty11Enabled = null;
			String idpLiberty12Enabled = null;
			String idpSAML20Enabled = null;
			String idpSendSignedRequestQuery = null;
			String idpSendSignedRequestPost = null;
			String idpSendSignedRequestSoap = null;
			String idpSendSignedResponseQuery = null;
			String idpSendSignedResponsePost = null;
			String idpSendSignedResponseSoap = null;
			String idpSendSignedResponseAssertionPost = null;
			String idpSendSignedResponseAssertionSoap = null;
			String idpRequireSignedAuthnRequest = null;
			String idpRequireSignedRequestQuery = null;
			String idpRequireSignedRequestPost = null;
			String idpRequireSignedRequestSoap = null;
			String idpRequireSignedResponseQuery = null;
			String idpRequireSignedResponsePost = null;
			String idpRequireSignedResponseSoap = null;
			String idpDefaultBinding = null;
			String idpDefaultSSOResponseBinding = null;
			String spAttributeRequesterEnabled = null;
			String spLiberty11Enabled = null;
			String spLiberty12Enabled = null;
			String spSAML20Enabled = null;
			String spSendSignedAuthnRequest = null;
			String spSendSignedRequestQuery = null;
			String spSendSignedRequestPost = null;
			String spSendSignedRequestSoap = null;
			String spSendSignedResponseQuery = null;
			String spSendSignedResponsePost = null;
			String spSendSignedResponseSoap = null;
			String spRequireSignedAssertion = null;
			String spRequireSignedResponseAssertionPost = null;
			String spRequireSignedResponseAssertionSoap = null;
			String spRequireSignedRequestQuery = null;
			String spRequireSignedRequestPost = null;
			String spRequireSignedRequestSoap = null;
			String spRequireSignedResponseQuery = null;
			String spRequireSignedResponsePost = null;
			String spRequireSignedResponseSoap = null;
			String spDefaultBinding = null;
			String spDefaultSSORequestBinding = null;
			String spDefaultSSOResponseBinding = null;
			String spAllowFederationCreation = null;
			String spForceConsent = null;
			String spForceConsentURL = null;
			String ssoAttributeBasedAuthn = null;
			String ssoUserMappingNameID = null;

			// Set during the first pass when idpglobal holds a property named urlauthnrespcontext.
			// When it stays false, the second pass appends extra binding entries to some rebuilt
			// property lists.
			boolean from10142 = false;
			
			// These four come from the 10g serverconfig block and are written later to
			// ServerConfig, IdpGlobal and SpGlobal in 11g. Those write sites differ from where the
			// generic copy puts them.
			String spEnabled = null;
			String idpEnabled = null;
			String sslEnabled = null;
			String forceSSL = null;

			// Iterate through the nodes...

			NodeList configNodes = MigrateUtils.getChildElementsByTagName10g(inputRoot, "Config");

			// First pass over all Config elements. Its only job is to set from10142, which must be
			// known before any property set is rebuilt in the second pass. A single combined loop
			// could meet a property set before idpglobal.
			for (int i = 0; i < configNodes.getLength(); i++) {

				Element configElt = (Element) configNodes.item(i);
				String configName = configElt.getAttribute("name");

				// Case-sensitive match; only the exact lowercase name idpglobal is scanned for the
				// marker property.
				if ("idpglobal".equals(configName)) {
					NodeList propertyNodes = MigrateUtils.getChildElementsByTagName10g(configElt, "property");
					for (int j = 0; j < propertyNodes.getLength(); j++) {
						Element propertyElt = (Element) propertyNodes.item(
								j);
						String propertyName = propertyElt.getAttribute("name");
						// Matching the name is enough. The property's value is not examined, so
						// even an empty urlauthnrespcontext sets the flag.
						if ("urlauthnrespcontext".equals(propertyName))
							from10142 = true;
					}
				}
			}
				
			// Second pass, which does the actual merge. It reads from10142 while rebuilding
			// property lists, so it depends on the first pass having completed.
			for (int i = 0; i < configNodes.getLength(); i++) {

				Element configElt = (Element) configNodes.item(i);
				String configName = configElt.getAttribute("name");

				// A 10g config with no counterpart in the 11g document is skipped whole. Its
				// properties are neither copied nor recorded into the locals, so their post-loop
				// blocks see null.
				if (MigrateUtils.configExistsInServerConfig11g(outputRoot, configName)) {

					// Every copy, rename and property-list rebuild for this 10g config targets
					// this one 11g element.
					Element outputConfigElement = MigrateUtils.getConfigElement11g(outputRoot, configName);

					// Plain properties are processed before the property sets of the same config.
					// Values copied here can later be overwritten by the post-loop fan-out.
					NodeList propertyNodes = MigrateUtils.getChildElementsByTagName10g(configElt, "property");

					for (int j = 0; j < propertyNodes.getLength(); j++) {

						Element propertyElt = (Element) propertyNodes.item(
								j);
						String propertyName = propertyElt.getAttribute("name");

						// A 10g property with no same-named 11g property is dropped, unless it is
						// one of the two renamed keystore properties handled just below.
						if (!MigrateUtils.propertyExistsInConfig11g(outputConfigElement, propertyName)) {
							// Properties renamed in 11g
							String newPropertyName = null;
							
							// Comparison ignores case. For example, PKCS12WalletSign in 10g is
							// written as jcekeystoresign in 11g.
							if ("pkcs12walletsign".equalsIgnoreCase(propertyName)) {
								newPropertyName = "jcekeystoresign";
							} else if ("pkcs12walletenc".equalsIgnoreCase(propertyName)) {
								newPropertyName = "jcekeystoreenc";
							}
							
							if (newPropertyName != null) {
								// The 10g text is carried across unchanged; only the property name
								// differs.
								String propertyValue = propertyElt.getTextContent();
								// The type is looked up under the old 10g name, which the branch
								// condition just found absent from the 11g config. The next check
								// therefore supplies a type when none comes back.
								String propertyType = MigrateUtils.getPropertyTypeInConfig11g(outputConfigElement, propertyName);
								// Null or empty type both fall back to string, so the renamed
								// property is always written with some type.
								if (propertyType == null || propertyType.length() == 0)
									propertyType = "string";
								// Written under the new 11g name into the same config element the
								// 10g property came from.
								MigrateUtils.replacePropertyInConfig11g(outputConfigElement, newPropertyName, propertyValue, propertyType);
							}

						} else {
							// Case-insensitive check. port and soapport are the only existing
							// properties whose copy is optional.
							if ("port".equalsIgnoreCase(propertyName) || "soapport".equalsIgnoreCase(propertyName)) {
								// When ports are not retained, the 11g port values already in the
								// document stay as they are, while everything else in the config
								// is still copied.
								if (m_configUpgrade.isRetainPorts()) {
									String propertyValue = propertyElt.getTextContent();
									String propertyType = MigrateUtils.getPropertyTypeInConfig11g(outputConfigElement, propertyName);
									MigrateUtils.replacePropertyInConfig11g(outputConfigElement, propertyName, propertyValue, propertyType);
								}
							} else {
								// Copy the 10g value into the 11g config
								String propertyValue = propertyElt.getTextContent();
								// The type is reused from the existing 11g property, so the copy
								// keeps the 11g type even though only the text comes from 10g.
								String propertyType = MigrateUtils.getPropertyTypeInConfig11g(outputConfigElement, propertyName);
								MigrateUtils.replacePropertyInConfig11g(outputConfigElement, propertyName, propertyValue, propertyType);
							}
						}
						
						// Some values require additional behavior...
						
						if ("serverconfig".equals(configName) && "spenabled".equals(propertyName)) {
							// This chain runs for every property after the copy above, whether or
							// not that copy happened, and records values that must also reach
							// other 11g configs. Unlike the rename and port checks, it compares
							// names case-sensitively, so a differently cased 10g name is copied
							// but not recorded.
							spEnabled = propertyElt.getTextContent();

						} else if ("serverconfig".equals(configName) && "idpenabled".equals(propertyName)) {
							// idpenabled is recorded from 10g serverconfig and later written into
							// the 11g IdpGlobal config.
							idpEnabled = propertyElt.getTextContent();

						} else if ("serverconfig".equals(configName) && "sslenabled".equals(propertyName)) {
							// sslenabled is recorded here because, after the walk, it also drives
							// soapsslenabled in ServerConfig.
							sslEnabled = propertyElt.getTextContent();

						} else if ("serverconfig".equals(configName) && "forcessl".equals(propertyName)) {
							// forcessl likewise later sets soapforcessl as well as forcessl in
							// ServerConfig.
							forceSSL = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requesttimeout".equals(propertyName)) {
							// IdP and SP timeouts are recorded separately because 11g keeps one
							// global requesttimeout. The two are reconciled after the walk.
							idpRequestTimeout = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requesttimeout".equals(propertyName)) {
							spRequestTimeout = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "serverclockdrift".equals(propertyName)) {
							// The clock drift values are recorded from idpglobal and spglobal and
							// are merged the same way as the timeouts, with a different default.
							idpServerClockDrift = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "serverclockdrift".equals(propertyName)) {
							spServerClockDrift = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "forceconsent".equals(propertyName)) {
							// The global IdP consent flag is later pushed into the IdpLiberty11,
							// IdpLiberty12 and IdpSAML20 configs.
							idpForceConsent = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "forceconsenturl".equals(propertyName)) {
							// Left null when the 10g idpglobal has no forceconsenturl; it is
							// turned into an empty string after the walk.
							idpForceConsentURL = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "sendsignedassertion".equals(propertyName)) {
							// The IdP signed-assertion flag is later written to five IdP configs,
							// including IdpSAML10 and IdpSAML11.
							idpSendSignedAssertion = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "lib11enabled".equals(propertyName)) {
							// Per-protocol enable flags are read from the global 10g block but
							// written to the protocol-specific 11g configs after the walk.
							idpLiberty11Enabled = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "lib12enabled".equals(propertyName)) {
							idpLiberty12Enabled = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "saml20enabled".equals(propertyName)) {
							idpSAML20Enabled = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "sendsignedrequestquery".equals(propertyName)) {
							// The IdP request and response signing flags recorded from here on are
							// each later copied into IdpLiberty11, IdpLiberty12 and IdpSAML20.
							idpSendSignedRequestQuery = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "sendsignedrequestpost".equals(propertyName)) {
							idpSendSignedRequestPost = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "sendsignedrequestsoap".equals(propertyName)) {
							idpSendSignedRequestSoap = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "sendsignedresponsequery".equals(propertyName)) {
							idpSendSignedResponseQuery = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "sendsignedresponsepost".equals(propertyName)) {
							idpSendSignedResponsePost = propertyElt.getTextContent();
							// One 10g value feeds two 11g properties: sendsignedresponsepost and
							// sendsignedresponseassertionpost. The second also reaches IdpSAML10
							// and IdpSAML11.
							idpSendSignedResponseAssertionPost = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "sendsignedresponsesoap".equals(propertyName)) {
							idpSendSignedResponseSoap = propertyElt.getTextContent();
							// SOAP counterpart of the split above. The same text fills both the
							// response flag and the response-assertion flag.
							idpSendSignedResponseAssertionSoap = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requiresignedauthnrequest".equals(propertyName)) {
							// Later written to the three IdP Liberty and SAML 2.0 configs as
							// requiresignedauthnrequest.
							idpRequireSignedAuthnRequest = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requiresignedrequestquery".equals(propertyName)) {
							idpRequireSignedRequestQuery = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requiresignedrequestpost".equals(propertyName)) {
							idpRequireSignedRequestPost = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requiresignedrequestsoap".equals(propertyName)) {
							idpRequireSignedRequestSoap = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requiresignedresponsequery".equals(propertyName)) {
							idpRequireSignedResponseQuery = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requiresignedresponsepost".equals(propertyName)) {
							idpRequireSignedResponsePost = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "requiresignedresponsesoap".equals(propertyName)) {
							idpRequireSignedResponseSoap = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "defaultbinding".equals(propertyName)) {
							// This global default binding is later applied only to IdP protocol
							// configs whose own 10g block lacks a defaultbinding.
							idpDefaultBinding = propertyElt.getTextContent();

						} else if ("idpglobal".equals(configName) && "defaultssoresponsebinding".equals(propertyName)) {
							// Applied later like defaultbinding, and also written to IdpSAML10 and
							// IdpSAML11 unconditionally.
							idpDefaultSSOResponseBinding = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "attributerequesterenabled".equals(propertyName)) {
							// Later written as attributerequesterenabled into the 11g SpGlobal
							// config.
							spAttributeRequesterEnabled = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "lib11enabled".equals(propertyName)) {
							spLiberty11Enabled = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "lib12enabled".equals(propertyName)) {
							spLiberty12Enabled = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "saml20enabled".equals(propertyName)) {
							spSAML20Enabled = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "sendsignedauthnrequest".equals(propertyName)) {
							// The SP signing flags recorded from here on are later fanned out to
							// SpLiberty11, SpLiberty12 and SpSAML20.
							spSendSignedAuthnRequest = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "sendsignedrequestquery".equals(propertyName)) {
							spSendSignedRequestQuery = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "sendsignedrequestpost".equals(propertyName)) {
							spSendSignedRequestPost = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "sendsignedrequestsoap".equals(propertyName)) {
							spSendSignedRequestSoap = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "sendsignedresponsequery".equals(propertyName)) {
							spSendSignedResponseQuery = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "sendsignedresponsepost".equals(propertyName)) {
							spSendSignedResponsePost = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "sendsignedresponsesoap".equals(propertyName)) {
							spSendSignedResponseSoap = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requiresignedassertion".equals(propertyName)) {
							// requiresignedassertion later goes to five SP configs, SpSAML10 and
							// SpSAML11 included.
							spRequireSignedAssertion = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requiresignedrequestquery".equals(propertyName)) {
							spRequireSignedRequestQuery = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requiresignedrequestpost".equals(propertyName)) {
							spRequireSignedRequestPost = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requiresignedrequestsoap".equals(propertyName)) {
							spRequireSignedRequestSoap = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requiresignedresponsequery".equals(propertyName)) {
							spRequireSignedResponseQuery = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requiresignedresponsepost".equals(propertyName)) {
							spRequireSignedResponsePost = propertyElt.getTextContent();
							// One 10g value sets both requiresignedresponsepost and
							// requiresignedresponseassertionpost. The assertion variant also
							// reaches SpSAML10 and SpSAML11.
							spRequireSignedResponseAssertionPost = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "requiresignedresponsesoap".equals(propertyName)) {
							spRequireSignedResponseSoap = propertyElt.getTextContent();
							// SOAP counterpart: the 10g text fills both the response and the
							// response-assertion requirement.
							spRequireSignedResponseAssertionSoap = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "defaultbinding".equals(propertyName)) {
							// The three SP default binding values are later applied only where the
							// matching 10g SP protocol block has no value of its own.
							spDefaultBinding = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "defaultssorequestbinding".equals(propertyName)) {
							spDefaultSSORequestBinding = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "defaultssoresponsebinding".equals(propertyName)) {
							spDefaultSSOResponseBinding = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "allowfederationcreation".equals(propertyName)) {
							// Later fanned out as allowfederationcreation to the three SP Liberty
							// and SAML 2.0 configs.
							spAllowFederationCreation = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "forceconsent".equals(propertyName)) {
							spForceConsent = propertyElt.getTextContent();

						} else if ("spglobal".equals(configName) && "forceconsenturl".equals(propertyName)) {
							// Left null when absent, then replaced by an empty string so the SP
							// configs still receive a forceconsenturl entry.
							spForceConsentURL = propertyElt.getTextContent();

						} else if ("spsaml20".equals(configName) && "ssousermappingnameid".equals(propertyName)) {
							// Only their absence matters later: when either spsaml20 value is
							// missing or empty, false is written for it in SpSAML20.
							ssoUserMappingNameID = propertyElt.getTextContent();

						} else if ("spsaml20".equals(configName) && "ssoattributebasedauthn".equals(propertyName)) {
							ssoAttributeBasedAuthn = propertyElt.getTextContent();

						}
					}

					// Property sets are the list-valued 10g settings of this config. Each is
					// matched by name to a 11g properties list or map.
					NodeList propertySetNodes = MigrateUtils.getChildElementsByTagName10g(configElt, "propertyset");

					for (int j = 0; j < propertySetNodes.getLength(); j++) {

						Element propertySetElt = (Element) propertySetNodes.item(
								j);

						// This name selects the 11g list to rebuild and decides the idpsaml20
						// ssobindings split and the default additions.
						String propertySetName = propertySetElt.getAttribute("name");

						// 10g property sets are rebuilt as 11g property lists

						if (MigrateUtils.propertiesListExistsInConfig11g(outputConfigElement, propertySetName)) {

							// The existing 11g list is removed and replaced by an empty one, so
							// none of its previous entries survive. The replacement is appended as
							// the config element's last child, which changes its position among
							// siblings.
							Element propertiesListElement = MigrateUtils.getPropertiesListInConfig11g(outputConfigElement, propertySetName);
							outputConfigElement.removeChild(propertiesListElement);
							propertiesListElement = outputConfigElement.getOwnerDocument().createElementNS(
									"http://xmlns.oracle.com/fed/schema/oif-11_2.xsd", "PropertiesList");
							outputConfigElement.appendChild(propertiesListElement);
							// The name attribute is set after appending, and it is how later
							// lookups by name find this rebuilt list.
							propertiesListElement.setAttribute("name", propertySetName);

							// For idpsaml20 the 10g ssobindings also fill the 11g authnreqbindings

							Element authnnRequestBindings = null;
							// Only idpsaml20 ssobindings also rebuilds the authnreqbindings list,
							// because its 10g values are split between the two 11g lists.
							if ("idpsaml20".equals(configName) && "ssobindings".equals(propertySetName)) {
								authnnRequestBindings = MigrateUtils.getPropertiesListInConfig11g(outputConfigElement,
										"authnreqbindings");
								// authnreqbindings is cleared and recreated in the same way as the
								// main list, so it ends up holding only values derived from 10g
								// ssobindings.
								outputConfigElement.removeChild(authnnRequestBindings);
								authnnRequestBindings = outputConfigElement.getOwnerDocument().createElementNS(
										"http://xmlns.oracle.com/fed/schema/oif-11_2.xsd",
										"PropertiesList");
								outputConfigElement.appendChild(authnnRequestBindings);
								authnnRequestBindings.setAttribute("name", "authnreqbindings");
							}
							
							// Each propertyvalue child becomes one string entry, in document
							// order.
							NodeList propertyValueNodes = MigrateUtils.getChildElementsByTagName10g(propertySetElt, "propertyvalue");

							for (int k = 0; k < propertyValueNodes.getLength(); k++) {
								Element propertyValueElt = (Element) propertyValueNodes.item(k);
								// The raw text is compared case-sensitively below, so for example
								// HTTPPost would match none of the split cases.
								String propertyValueValue = propertyValueElt.getTextContent();

								// For the split, artifact goes to ssobindings only, httpredirect
								// to authnreqbindings only, and httppost and soap to both. Any
								// other value is dropped. Example: 10g [httppost, httpredirect]
								// gives ssobindings [httppost] and authnreqbindings [httppost,
								// httpredirect].
								if (authnnRequestBindings != null) {
									if ("artifact".equals(propertyValueValue)) {
										// Add it to ssobindings
										MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement,
												propertyValueValue, "string");

									} else if ("httppost".equals(propertyValueValue)) {
										// Add it to both
										MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement,	propertyValueValue, "string");
										MigrateUtils.addPropertyToPropertiesList11g(authnnRequestBindings,	propertyValueValue, "string");

									} else if ("httpredirect".equals(propertyValueValue)) {
										// Add it to authnreqbindings only
										MigrateUtils.addPropertyToPropertiesList11g(authnnRequestBindings, propertyValueValue, "string");

									} else if ("soap".equals(propertyValueValue)) {
										// Add it to both
										MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement,	propertyValueValue, "string");
										MigrateUtils.addPropertyToPropertiesList11g(authnnRequestBindings,	propertyValueValue, "string");
									}
								} else {
									// Every other rebuilt list copies the 10g values verbatim as
									// string entries, with no filtering.
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement,
											propertyValueValue, "string");
								}
							}

							// Some property lists have new default values
							
							if (!from10142) {
								// No check is made for an entry already present; whatever the copy
								// produced is kept and the default is appended after it.
								if ("idpsaml20".equals(configName) && "ssobindings".equals(propertySetName)) {
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement, "artifact", "string");

								} else if ("idpliberty12".equals(configName) && "ssobindings".equals(propertySetName)) {
									// The IdP Liberty 1.2 and 1.1 ssobindings lists both gain
									// httpredirect.
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement, "httpredirect", "string");
									
								} else if ("idpliberty11".equals(configName) && "ssobindings".equals(propertySetName)) {
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement, "httpredirect", "string");
									
								} else if ("spliberty12".equals(configName) && "assertionbindings".equals(propertySetName)) {
									// The SP Liberty assertionbindings lists gain two entries,
									// artifact then httppost, in that order.
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement, "artifact", "string");
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement, "httppost", "string");
									
								} else if ("spliberty11".equals(configName) && "assertionbindings".equals(propertySetName)) {
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement, "artifact", "string");
									MigrateUtils.addPropertyToPropertiesList11g(propertiesListElement, "httppost", "string");
									
								}
							}
							
						} else if (MigrateUtils.propertiesMapExistsInConfig11g(outputConfigElement, propertySetName) &&
								!"attributelist".equalsIgnoreCase(propertySetName)) {
							// This unchecked exception is caught by the method's catch block and
							// rethrown as UpgradeException, so nothing is written.
							throw new RuntimeException("Unexpected map type: " + propertySetName);
							
						}
					}
				}
			}
			
			// Set the 11g request timeout/server clock drift. The 11g settings are global,
			// so the larger of the IdP and SP values is used.
			
			if ((idpRequestTimeout != null && idpRequestTimeout.length() > 0) ||
					(spRequestTimeout != null && spRequestTimeout.length() > 0)) {

				// Runs when either value is non-empty. The IdP value wins unless the SP value is
				// larger and not 120. Examples: 300 and 600 give 600; empty and 60 give 120; 30
				// and 120 give 30.
				long requestTimeout = 0;

				// A missing IdP timeout falls back to 120, which becomes the floor any SP value
				// must exceed.
				if (idpRequestTimeout != null && idpRequestTimeout.length() > 0)
					requestTimeout = Long.parseLong(idpRequestTimeout);
				else
					requestTimeout = 120;

				if (spRequestTimeout != null && spRequestTimeout.length() > 0) {
					// Long.parseLong throws on non-numeric text; that ends the upgrade through the
					// catch block.
					if (Long.parseLong(spRequestTimeout) != 120 && Long.parseLong(spRequestTimeout) > requestTimeout)
						requestTimeout = Long.parseLong(spRequestTimeout);
				}

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "ServerConfig");
				// Written with type long into ServerConfig, whatever type the copied 10g values
				// had.
				MigrateUtils.putPropertyInConfig11g(configElement, "requesttimeout", String.valueOf(requestTimeout), "long");
			}

			if ((idpServerClockDrift != null && idpServerClockDrift.length() > 0) ||
					(spServerClockDrift != null && spServerClockDrift.length() > 0)) {

				// Same rule as the timeout, with 600 as default and as the ignored SP value.
				// Examples: 300 and 900 give 900; empty and 300 give 600; 100 and 600 give 100.
				long clockDrift = 0;

				if (idpServerClockDrift != null && idpServerClockDrift.length() > 0)
					clockDrift = Long.parseLong(idpServerClockDrift);
				else
					clockDrift = 600;

				if (spServerClockDrift != null && spServerClockDrift.length() > 0) {
					if (Long.parseLong(spServerClockDrift) != 600 && Long.parseLong(spServerClockDrift) > clockDrift)
						clockDrift = Long.parseLong(spServerClockDrift);
				}

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "ServerConfig");
				// Stored as a long-typed serverclockdrift property of ServerConfig.
				MigrateUtils.putPropertyInConfig11g(configElement, "serverclockdrift", String.valueOf(clockDrift), "long");

			}

			// The global IdP consent flag overrides forceconsent in each of the three IdP Liberty
			// and SAML 2.0 configs.
			if (idpForceConsent != null && idpForceConsent.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsent", idpForceConsent, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsent", idpForceConsent, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsent", idpForceConsent, "boolean");
			}

			// A missing 10g URL becomes an empty string, so the block below always runs and the
			// three IdP configs end up with an explicit empty forceconsenturl.
			if (idpForceConsentURL == null)
				idpForceConsentURL = "";

			if (idpForceConsentURL != null) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsenturl", idpForceConsentURL	, "string");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsenturl", idpForceConsentURL, "string");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsenturl", idpForceConsentURL, "string");
			}

			// The 10g serverconfig value lands in IdpGlobal, not in ServerConfig.
			if (idpEnabled != null && idpEnabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpGlobal");
				MigrateUtils.putPropertyInConfig11g(configElement, "idpenabled", idpEnabled, "boolean");
			}
			
			// The SP enable flag moves from 10g serverconfig to the SpGlobal config.
			if (spEnabled != null && spEnabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpGlobal");
				MigrateUtils.putPropertyInConfig11g(configElement, "spenabled", spEnabled, "boolean");
			}

			if (sslEnabled != null && sslEnabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "ServerConfig");
				// One 10g flag drives both the HTTP and the SOAP SSL settings of ServerConfig.
				MigrateUtils.putPropertyInConfig11g(configElement, "sslenabled", sslEnabled, "boolean");
				MigrateUtils.putPropertyInConfig11g(configElement, "soapsslenabled", sslEnabled, "boolean");
			}

			if (forceSSL != null && forceSSL.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "ServerConfig");
				MigrateUtils.putPropertyInConfig11g(configElement, "forcessl", forceSSL, "boolean");
				// forcessl is mirrored to soapforcessl in the same way.
				MigrateUtils.putPropertyInConfig11g(configElement, "soapforcessl", forceSSL, "boolean");
			}

			if (idpLiberty11Enabled != null && idpLiberty11Enabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				// The global 10g flag ends up inside the protocol-specific config for that
				// protocol version.
				MigrateUtils.putPropertyInConfig11g(configElement, "lib11enabled", idpLiberty11Enabled, "boolean");
			}
			
			if (idpLiberty12Enabled != null && idpLiberty12Enabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "lib12enabled", idpLiberty12Enabled, "boolean");
			}

			if (idpSAML20Enabled != null && idpSAML20Enabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				// Only IdpSAML20 receives the IdP SAML 2.0 enable flag.
				MigrateUtils.putPropertyInConfig11g(configElement, "saml20enabled", idpSAML20Enabled, "boolean");
			}

			// Unlike most IdP flags, this one also reaches the SAML 1.0 and 1.1 configs, for five
			// targets in all.
			if (idpSendSignedAssertion != null && idpSendSignedAssertion.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedassertion", idpSendSignedAssertion, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedassertion", idpSendSignedAssertion,	"boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedassertion", idpSendSignedAssertion, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML10");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedassertion", idpSendSignedAssertion, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedassertion", idpSendSignedAssertion, "boolean");
			}

			// This and the following IdP request and response signing blocks each write the same
			// flag to IdpLiberty11, IdpLiberty12 and IdpSAML20, overriding any per-protocol value
			// copied during the walk.
			if (idpSendSignedRequestQuery != null && idpSendSignedRequestQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestquery", idpSendSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestquery", idpSendSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestquery", idpSendSignedRequestQuery, "boolean");
			}

			if (idpSendSignedRequestPost != null && idpSendSignedRequestPost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestpost", idpSendSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestpost", idpSendSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestpost", idpSendSignedRequestPost, "boolean");
			}

			if (idpSendSignedRequestSoap != null && idpSendSignedRequestSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestsoap", idpSendSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestsoap", idpSendSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestsoap", idpSendSignedRequestSoap, "boolean");
			}

			// Query-binding response signing, fanned out to the same three IdP configs.
			if (idpSendSignedResponseQuery != null && idpSendSignedResponseQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsequery", idpSendSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsequery", idpSendSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsequery", idpSendSignedResponseQuery, "boolean");
			}

			if (idpSendSignedResponsePost != null && idpSendSignedResponsePost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsepost", idpSendSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsepost", idpSendSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsepost", idpSendSignedResponsePost, "boolean");
			}

			if (idpSendSignedResponseSoap != null && idpSendSignedResponseSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsesoap", idpSendSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsesoap", idpSendSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsesoap", idpSendSignedResponseSoap, "boolean");
			}

			// Filled from the 10g sendsignedresponsepost value and written to all five IdP
			// configs, including SAML 1.0 and 1.1.
			if (idpSendSignedResponseAssertionPost != null && idpSendSignedResponseAssertionPost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionpost", idpSendSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionpost", idpSendSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionpost", idpSendSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML10");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionpost", idpSendSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionpost", idpSendSignedResponseAssertionPost, "boolean");
			}

			// Filled from the 10g sendsignedresponsesoap value and written to the same five IdP
			// configs.
			if (idpSendSignedResponseAssertionSoap != null && idpSendSignedResponseAssertionSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionsoap", idpSendSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionsoap", idpSendSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionsoap", idpSendSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML10");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionsoap", idpSendSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponseassertionsoap", idpSendSignedResponseAssertionSoap, "boolean");
			}

			// Written to three IdP configs; SAML 1.0 and 1.1 are not touched.
			if (idpRequireSignedAuthnRequest != null && idpRequireSignedAuthnRequest.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedauthnrequest",
						idpRequireSignedAuthnRequest, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedauthnrequest",
						idpRequireSignedAuthnRequest, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedauthnrequest",
						idpRequireSignedAuthnRequest, "boolean");
			}

			// The IdP requirement flags from here down each go to the IdP Liberty 1.1, Liberty 1.2
			// and SAML 2.0 configs.
			if (idpRequireSignedRequestQuery != null && idpRequireSignedRequestQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestquery", idpRequireSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestquery", idpRequireSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestquery", idpRequireSignedRequestQuery, "boolean");
			}

			if (idpRequireSignedRequestPost != null && idpRequireSignedRequestPost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestpost", idpRequireSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestpost", idpRequireSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestpost", idpRequireSignedRequestPost, "boolean");
			}

			if (idpRequireSignedRequestSoap != null && idpRequireSignedRequestSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestsoap", idpRequireSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestsoap", idpRequireSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestsoap", idpRequireSignedRequestSoap, "boolean");
			}

			if (idpRequireSignedResponseQuery != null && idpRequireSignedResponseQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsequery", idpRequireSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsequery", idpRequireSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsequery", idpRequireSignedResponseQuery, "boolean");
			}

			if (idpRequireSignedResponsePost != null && idpRequireSignedResponsePost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsepost", idpRequireSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsepost", idpRequireSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsepost", idpRequireSignedResponsePost, "boolean");
			}

			if (idpRequireSignedResponseSoap != null && idpRequireSignedResponseSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsesoap", idpRequireSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsesoap", idpRequireSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsesoap", idpRequireSignedResponseSoap, "boolean");
			}

			// The global default applies only where the 10g protocol block lacks its own
			// defaultbinding, so a protocol-level value keeps whatever the walk left in 11g.
			// Example: if idpsaml20 set one in 10g, only IdpLiberty11 and IdpLiberty12 take the
			// global value.
			if (idpDefaultBinding != null && idpDefaultBinding.length() > 0) {

				// The 10g lookups use lowercase config names while the 11g lookups use mixed case,
				// so each pair must be kept in step when edited.
				Element config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "idpliberty11");
				Element config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultbinding", idpDefaultBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "idpliberty12");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultbinding", idpDefaultBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "idpsaml20");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultbinding", idpDefaultBinding, "string");

			}

			// Same precedence rule as defaultbinding for the three Liberty and SAML 2.0 IdP
			// configs.
			if (idpDefaultSSOResponseBinding != null && idpDefaultSSOResponseBinding.length() > 0) {

				Element config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "idpliberty11");
				Element config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty11");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssoresponsebinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding", idpDefaultSSOResponseBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "idpliberty12");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpLiberty12");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssoresponsebinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding", idpDefaultSSOResponseBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "idpsaml20");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML20");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssoresponsebinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding",
							idpDefaultSSOResponseBinding, "string");

				// SAML 1.0 and 1.1 get the global value with no 10g check, because their 10g
				// blocks are never consulted here.
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML10");
				MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding",
						idpDefaultSSOResponseBinding, "string");

				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "IdpSAML11");
				MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding",
						idpDefaultSSOResponseBinding, "string");

			}

			// SP counterpart of the binding precedence rule: a 10g SP protocol block with its own
			// defaultbinding keeps it.
			if (spDefaultBinding != null && spDefaultBinding.length() > 0) {

				Element config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spliberty11");
				Element config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultbinding", spDefaultBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spliberty12");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultbinding", spDefaultBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spsaml20");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultbinding", spDefaultBinding, "string");

			}

			// The SSO request binding is pushed only into SP configs whose 10g block lacks
			// defaultssorequestbinding.
			if (spDefaultSSORequestBinding != null && spDefaultSSORequestBinding.length() > 0) {

				Element config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spliberty11");
				Element config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssorequestbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssorequestbinding", spDefaultSSORequestBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spliberty12");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssorequestbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssorequestbinding", spDefaultSSORequestBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spsaml20");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssorequestbinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssorequestbinding", spDefaultSSORequestBinding, "string");

			}

			// Same rule for the SP SSO response binding. Unlike the IdP case, there are no
			// unconditional SAML 1.x writes.
			if (spDefaultSSOResponseBinding != null && spDefaultSSOResponseBinding.length() > 0) {

				Element config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spliberty11");
				Element config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssoresponsebinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding", spDefaultSSOResponseBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spliberty12");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssoresponsebinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding", spDefaultSSOResponseBinding, "string");

				config10gElement = MigrateUtils.getConfigElement10g(inputRoot, "spsaml20");
				config11gElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				if (!MigrateUtils.propertyExistsInConfig10g(config10gElement, "defaultssoresponsebinding"))
					MigrateUtils.putPropertyInConfig11g(config11gElement, "defaultssoresponsebinding", spDefaultSSOResponseBinding, "string");

			}

			// The only SP flag that targets SpGlobal rather than the per-protocol configs.
			if (spAttributeRequesterEnabled != null && spAttributeRequesterEnabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpGlobal");
				MigrateUtils.putPropertyInConfig11g(configElement, "attributerequesterenabled", spAttributeRequesterEnabled, "boolean");
			}

			// Each SP enable flag goes only to its own protocol config.
			if (spLiberty11Enabled != null && spLiberty11Enabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "lib11enabled", spLiberty11Enabled, "boolean");
			}

			if (spLiberty12Enabled != null && spLiberty12Enabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "lib12enabled", spLiberty12Enabled, "boolean");
			}

			if (spSAML20Enabled != null && spSAML20Enabled.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "saml20enabled", spSAML20Enabled, "boolean");
			}

			// When 10g spsaml20 lacked this property or left it empty, an explicit false is
			// written into SpSAML20. A non-empty 10g value was already handled by the walk.
			if (ssoAttributeBasedAuthn == null || ssoAttributeBasedAuthn.length() == 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "ssoattributebasedauthn", "false", "boolean");
			}

			// Same default-to-false rule for ssousermappingnameid.
			if (ssoUserMappingNameID == null || ssoUserMappingNameID.length() == 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "ssousermappingnameid", "false", "boolean");
			}

			// The SP signing and requirement blocks from here on each override the named property
			// in SpLiberty11, SpLiberty12 and SpSAML20.
			if (spSendSignedAuthnRequest != null && spSendSignedAuthnRequest.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedauthnrequest", spSendSignedAuthnRequest, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedauthnrequest", spSendSignedAuthnRequest, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedauthnrequest", spSendSignedAuthnRequest, "boolean");
			}

			if (spSendSignedRequestQuery != null && spSendSignedRequestQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestquery", spSendSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestquery", spSendSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestquery", spSendSignedRequestQuery, "boolean");
			}

			if (spSendSignedRequestPost != null && spSendSignedRequestPost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestpost", spSendSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestpost", spSendSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestpost", spSendSignedRequestPost, "boolean");
			}

			if (spSendSignedRequestSoap != null && spSendSignedRequestSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestsoap", spSendSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestsoap", spSendSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedrequestsoap", spSendSignedRequestSoap, "boolean");
			}

			if (spSendSignedResponseQuery != null && spSendSignedResponseQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsequery", spSendSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsequery", spSendSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsequery", spSendSignedResponseQuery, "boolean");
			}

			if (spSendSignedResponsePost != null && spSendSignedResponsePost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsepost", spSendSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsepost", spSendSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsepost", spSendSignedResponsePost, "boolean");
			}

			if (spSendSignedResponseSoap != null && spSendSignedResponseSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsesoap", spSendSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsesoap", spSendSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "sendsignedresponsesoap", spSendSignedResponseSoap, "boolean");
			}

			// Like the IdP assertion flag, this one also reaches SpSAML10 and SpSAML11.
			if (spRequireSignedAssertion != null && spRequireSignedAssertion.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedassertion", spRequireSignedAssertion, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedassertion", spRequireSignedAssertion, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedassertion", spRequireSignedAssertion, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML10");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedassertion", spRequireSignedAssertion, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedassertion", spRequireSignedAssertion, "boolean");
			}

			// Filled from 10g requiresignedresponsepost; the five targets include SAML 1.0 and
			// 1.1.
			if (spRequireSignedResponseAssertionPost != null && spRequireSignedResponseAssertionPost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionpost", spRequireSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionpost", spRequireSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionpost", spRequireSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML10");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionpost", spRequireSignedResponseAssertionPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionpost", spRequireSignedResponseAssertionPost, "boolean");
			}

			// Filled from 10g requiresignedresponsesoap and written to the same five SP configs.
			if (spRequireSignedResponseAssertionSoap != null && spRequireSignedResponseAssertionSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionsoap", spRequireSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionsoap", spRequireSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionsoap", spRequireSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML10");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionsoap", spRequireSignedResponseAssertionSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponseassertionsoap", spRequireSignedResponseAssertionSoap, "boolean");
			}

			// The SP request and response requirement flags go only to the three Liberty and SAML
			// 2.0 configs.
			if (spRequireSignedRequestQuery != null && spRequireSignedRequestQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestquery", spRequireSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestquery", spRequireSignedRequestQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestquery", spRequireSignedRequestQuery, "boolean");
			}

			if (spRequireSignedRequestPost != null && spRequireSignedRequestPost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestpost", spRequireSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestpost", spRequireSignedRequestPost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestpost", spRequireSignedRequestPost, "boolean");
			}

			if (spRequireSignedRequestSoap != null && spRequireSignedRequestSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestsoap", spRequireSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestsoap", spRequireSignedRequestSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedrequestsoap", spRequireSignedRequestSoap, "boolean");
			}

			if (spRequireSignedResponseQuery != null && spRequireSignedResponseQuery.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsequery", spRequireSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsequery", spRequireSignedResponseQuery, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsequery", spRequireSignedResponseQuery, "boolean");
			}

			if (spRequireSignedResponsePost != null && spRequireSignedResponsePost.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsepost", spRequireSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsepost", spRequireSignedResponsePost, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsepost", spRequireSignedResponsePost, "boolean");
			}

			if (spRequireSignedResponseSoap != null && spRequireSignedResponseSoap.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsesoap", spRequireSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsesoap", spRequireSignedResponseSoap, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "requiresignedresponsesoap", spRequireSignedResponseSoap, "boolean");
			}

			// allowfederationcreation is not written to SAML 1.x configs.
			if (spAllowFederationCreation != null && spAllowFederationCreation.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "allowfederationcreation", spAllowFederationCreation, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "allowfederationcreation", spAllowFederationCreation, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "allowfederationcreation", spAllowFederationCreation, "boolean");
			}

			// The SP consent flag mirrors the IdP one and overrides forceconsent in the three SP
			// configs.
			if (spForceConsent != null && spForceConsent.length() > 0) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsent", spForceConsent, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsent", spForceConsent, "boolean");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsent", spForceConsent, "boolean");
			}

			// As on the IdP side, a missing URL becomes an empty string so all three SP configs
			// receive an explicit forceconsenturl.
			if (spForceConsentURL == null)
				spForceConsentURL = "";

			if (spForceConsentURL != null) {

				Element configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty11");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsenturl", spForceConsentURL, "string");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpLiberty12");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsenturl", spForceConsentURL, "string");
				configElement = MigrateUtils.getConfigElement11g(outputRoot, "SpSAML20");
				MigrateUtils.putPropertyInConfig11g(configElement, "forceconsenturl", spForceConsentURL, "string");
			}

			// Write the updated 11g config
			DOMSource source = new DOMSource(outputRoot.getOwnerDocument());

			// Targets the same 11g file that was parsed, replacing its whole contents with the
			// merged document.
			StreamResult result = new StreamResult(oif11gConfigFile);
			TransformerFactory transFactory = TransformerFactory.newInstance();
			// A transformer with no stylesheet copies the DOM as is, so the output holds exactly
			// the in-memory edits.
			Transformer transformer = transFactory.newTransformer();
			// Indenting only changes whitespace; property values and order are unchanged.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The rewritten 11g file starts directly with the root element, without an XML
			// declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
			"yes");
			// The only step that touches the filesystem. Because it comes last, a failure anywhere
			// above leaves the 11g file as it was.
			transformer.transform(source, result);

			} catch (Exception e) {
				// Only the exception message is logged here; the full exception travels as the
				// cause of the UpgradeException.
				m_logger.log(ODLLevel.ERROR, e.getMessage());
				// Every checked and unchecked exception leaves as UpgradeException, with the
				// message copied and the original kept as cause.
				throw new UpgradeException(e.getMessage(), e);
			}

			// Reached only when the try completes, so a failed upgrade has an entering record with
			// no matching exiting record.
			m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
		}
}
