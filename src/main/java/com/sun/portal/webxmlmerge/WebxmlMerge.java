/*
 * Merges several web.xml-style files named on the command line and prints the result to standard
 * output. The first file becomes the base document and its DOCTYPE identifiers are saved. Each
 * element under a later file's root is copied into the base by mergeNode, next to an existing
 * element of the same name. Afterwards childless elements under the base root are removed, except
 * names in DO_NOT_REMOVE_LIST, and the base is serialized with the saved DOCTYPE.
 */
package com.sun.portal.webxmlmerge;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebxmlMerge {
    
    /**
     * Names are compared case-insensitively, and a listed element survives the empty-element pass
     * even with no children, e.g. <distributable/>.
     */
    static String [] DO_NOT_REMOVE_LIST = {"distributable"};
    
    public static void main(String[] args) {
        new WebxmlMerge(args);
    }
    
    WebxmlMerge(String[] args) {
        try  {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setValidating(false);
            // do not resolve external entities
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = f.newDocumentBuilder();
            // One handler serves every parse. Its error and fatalError methods print the current
            // file name and the line number to standard error.
            MyErrorHandler eh = new MyErrorHandler();
            builder.setErrorHandler(eh);
            Document doc = null;
            String publicId = null;
            String systemId = null;
            
            for (int f_i=0; f_i < args.length; f_i++) {
                // Must run before parse so that handler messages name the file being read.
                eh.setFilename(args[f_i]);
                if (doc == null) {
                    doc = builder.parse(new InputSource(new InputStreamReader(new FileInputStream(args[f_i]), "UTF-8")));
                    // Only the first file's DOCTYPE is recorded; DOCTYPEs in later files are
                    // ignored.
                    DocumentType docType = doc.getDoctype();
                    if (docType != null) {
                        publicId = docType.getPublicId();
                        systemId = docType.getSystemId();
                    }
                } else {
                    Document thisFileDoc = builder.parse(new InputSource(new InputStreamReader(new FileInputStream(args[f_i]), "UTF-8")));
                    // In practice the root element's children are what reach mergeNode, since the
                    // other document-level nodes have no children here.
                    NodeList rootList = thisFileDoc.getChildNodes();
                    for (int i=0; i < rootList.getLength(); i++) {
						NodeList tmpList = rootList.item(i).getChildNodes();
						// Children of every top-level node are offered, including text, so
						// whitespace and comment nodes are passed to mergeNode as well.
						for (int j=0; j < tmpList.getLength(); j++) {
							mergeNode(doc, tmpList.item(j));
						}
                    }
                }
            }

            // remove empty Element nodes unless listed in DO_NOT_REMOVE_LIST
            NodeList rootList = doc.getChildNodes();
            for (int i=0; i < rootList.getLength(); i++) {
                NodeList nodes = rootList.item(i).getChildNodes();
                for (int k=0; k < nodes.getLength(); k++) {
                    Node node = nodes.item(k);
                    // Whitespace counts as a child, so <servlet> </servlet> is kept while
                    // <welcome-file-list/> is removed.
                    if (node instanceof Element && ! node.hasChildNodes()) {
                        String nodeName = node.getNodeName();
                        boolean found = false;
                        for (int j=0; j < DO_NOT_REMOVE_LIST.length; j++) {
                            found = nodeName.equalsIgnoreCase(DO_NOT_REMOVE_LIST[j]);
                            if (found) {
                                break;
                            } 
                        }
                        if (! found) {
                            doc.getDocumentElement().removeChild(node);
                            // the node list is live; stay at the same index
                            k--;
                        }
                    }
                }
            }

            TransformerFactory tfactory = TransformerFactory.newInstance();
            Transformer transformer = tfactory.newTransformer();

            // The identity transformer does not copy the DocumentType node, so the saved
            // identifiers are passed as output properties. If the first file had no DOCTYPE,
            // neither property is set.
            if (publicId != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
            }
            
            if (systemId != null) {
                  transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
              }
            
            DOMSource source = new DOMSource(doc);
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            transformer.transform(source, result);
            System.out.println(sw.getBuffer().toString());
        } catch (Exception e) {
            // Any failure, including a missing file or an empty argument list (doc stays null),
            // prints a stack trace, produces no output and ends the program with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /**
     * Inserts a copy of the node after the last existing sibling with the
     * same name; nodes with no such sibling are dropped.
     */
    private void mergeNode(Document doc, Node n) {
        //elements
        boolean writeBefore = false;
        // Text, comment and other non-element nodes skip the search, leave writeBefore false and
        // are never copied.
        if (n instanceof  Element) {
            // writeBefore turns true at the first node with n's name, and the copy goes before the
            // next node with a different name, whitespace text included. Example: with root
            // children [text, servlet A, text, servlet-mapping M], merging servlet B gives [text,
            // A, B, text, M].
            NodeList rootList = doc.getChildNodes();
            for (int i=0; i < rootList.getLength(); i++) {
                NodeList nodes = rootList.item(i).getChildNodes();
                for (int k=0; k < nodes.getLength(); k++) {
                    Node node = nodes.item(k);
                    if (node.getNodeName().equals(n.getNodeName())) {
                        writeBefore = true;
                    } else if (writeBefore == true) { // write before this node
                        // A deep import copies n and its subtree into doc, because a node owned by
                        // another document cannot be inserted directly.
                        doc.getDocumentElement().insertBefore(doc.importNode(n, true), node);
                        return;
                    }
                }
             }
        }
        // Reached when the root's last child matched n's name; a null reference node appends the
        // copy at the end of the root.
        if (writeBefore == true) {
            doc.getDocumentElement().insertBefore(doc.importNode(n, true), null);
        }
    }
}
