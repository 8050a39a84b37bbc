package cn.com.zalneza.fall.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML工具类. The methods that touch files are synchronized, so a status file that one thread
 * updates is never read half written by another thread of this JVM.
 */
public class XMLUtil {

    private static DocumentBuilder newDocumentBuilder() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * A new document whose root element is qualifiedName.
     */
    public static Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws Exception {
        return newDocumentBuilder().getDOMImplementation().createDocument(namespaceURI, qualifiedName, doctype);
    }

    /**
     * Appends an element holding text to parent and returns it.
     */
    public static Element makeChildElement(Document doc, Element parent, String name, String text) {
        Element child = doc.createElement(name);
        child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }

    public static synchronized void writeXmlFileWithUTF8(Document doc, File file) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }

    public static synchronized Document getXMLFileDocument(File file) throws Exception {
        return newDocumentBuilder().parse(file);
    }

    /**
     * Sets the text of the first element called name and writes the file back.
     */
    public static synchronized void updatNode(File file, String name, String value) throws Exception {
        Document doc = getXMLFileDocument(file);
        doc.getElementsByTagName(name).item(0).setTextContent(value);
        writeXmlFileWithUTF8(doc, file);
    }

    /**
     * The text of the first child element of parent called name, or null when there is none.
     */
    public static String getElementValue(Element parent, String name) {
        NodeList children = parent.getElementsByTagName(name);
        return children.getLength() > 0 ? children.item(0).getTextContent() : null;
    }
}
