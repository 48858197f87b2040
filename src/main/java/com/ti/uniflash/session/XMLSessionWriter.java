/*
 * Builds a DOM document from an XMLSessionData and serializes it with an indenting JAXP
 * Transformer. The tag-name constants are also what XMLSessionLoader matches, so changing one
 * changes both the format written and the format read. Each core gets one debugProperties element,
 * followed by one file element per path.
 */
package com.ti.uniflash.session;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a .uniflashsession file:
 * &lt;uniflashsession partnum=""&gt;&lt;core name=""&gt;&lt;debugProperties&gt;...&lt;/debugProperties&gt;
 * &lt;file path="" state="Checked"/&gt;...&lt;/core&gt;...&lt;/uniflashsession&gt;
 */
public class XMLSessionWriter {
	public static final String ROOT = "uniflashsession";
	public static final String CORE = "core";
	public static final String DEBUG_PROPERTIES = "debugProperties";
	public static final String FILE = "file";

	public static void writeData(String path, XMLSessionData data) throws TransformerException, ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(ROOT);
		root.setAttribute("partnum", data.getPartnum());
		doc.appendChild(root);
		for (IndividualCoreData core : data.getDataList()) {
			Element coreElement = doc.createElement(CORE);
			coreElement.setAttribute("name", core.getCoreName());
			Element props = doc.createElement(DEBUG_PROPERTIES);
			// The serializer escapes markup in this text and the loader's getTextContent restores
			// it, so properties may contain < or &.
			props.setTextContent(core.getCoreDebugProps());
			coreElement.appendChild(props);
			// States are indexed by the path index, so each core needs at least as many states as
			// paths: 3 paths with 2 states throws ArrayIndexOutOfBoundsException at i = 2.
			for (int i = 0; i < core.getArrayOfFilepaths().length; i++) {
				Element file = doc.createElement(FILE);
				file.setAttribute("path", core.getArrayOfFilepaths()[i]);
				file.setAttribute("state", core.getArrayCheckState()[i]);
				coreElement.appendChild(file);
			}
			root.appendChild(coreElement);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The file is first touched here, so an exception in any earlier step leaves an existing
		// session file unchanged.
		transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
	}
}
