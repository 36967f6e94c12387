/*
 * Final OIF upgrade step: it parses the 11g configuration file, sets the ServerConfig
 * rdbmsconfigsave Property to true with type boolean, and writes the whole document back over the
 * same file. Both file paths come from the OIFConfigUpgrade passed to the constructor.
 */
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

public class OIFUACompletedUpgradeItem extends OIFUpgradeItem {

    private static final String THIS_CLASS_NAME = "oracle.ias.upgrade.config.oif.OIFUACompletedUpgradeItem";
    private static final String THIS_UPGRADE_ITEM_NAME = "OIF UA Completed";

    private OIFConfigUpgrade m_configUpgrade;
    private Logger m_logger;

    private File oif10gConfigFile;
    private File oif11gConfigFile;

    public OIFUACompletedUpgradeItem(OIFConfigUpgrade upgrade) {
        // The item is registered under its display name with the 10g file's absolute path, while
        // doUpgrade itself reads and writes only the 11g file.
        super(THIS_UPGRADE_ITEM_NAME, upgrade.getOif10gConfigFile()
                .getAbsolutePath());
        m_configUpgrade = upgrade;
        m_logger = upgrade.getLogger();
        
        oif10gConfigFile = upgrade.getOif10gConfigFile();
        oif11gConfigFile = upgrade.getOif11gConfigFile();
    }

    @Override
    public void doUpgrade() throws UpgradeException {
        m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets the 11g lookups compare namespace URIs and local names.
            factory.setNamespaceAware(true);
            // do not resolve external entities while reading the config file
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
                // parser does not support these features; keep its defaults
            }

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document outputDoc = builder.parse(
                    oif11gConfigFile);
            Element outputRoot = outputDoc.getDocumentElement();
            outputRoot.normalize();
            // rdbmsconfigsave is rewritten only if ServerConfig already holds it, because
            // replacePropertyInConfig11g adds nothing when the property is absent. The file is
            // written back either way.
            if (MigrateUtils.configExistsInServerConfig11g(outputRoot,
                    "ServerConfig")) {
                Element outputConfigElement = MigrateUtils
                        .getConfigElement11g(outputRoot,
                                "ServerConfig");
                MigrateUtils.replacePropertyInConfig11g(outputConfigElement,
                        "rdbmsconfigsave",
                        "true", "boolean");
            }
            // Serializing reindents the file and drops the XML declaration, the same output
            // settings as MigrateUtils.writeDocument.
            DOMSource source = new DOMSource(outputRoot.getOwnerDocument());
            StreamResult result = new StreamResult(
                    oif11gConfigFile);
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(source, result);

        } catch (Exception e) {
            // Any failure from parsing to writing is logged at ERROR and rethrown as
            // UpgradeException with the cause attached; the exiting trace is then skipped.
            m_logger.log(ODLLevel.ERROR, e.getMessage());
            throw new UpgradeException(e.getMessage(), e);
        }
        m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
    }
}
