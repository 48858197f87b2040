/*
 * Parses a session file with the JDK DOM parser, checks that its root element has the writer's
 * root tag, and rebuilds an XMLSessionData holding one IndividualCoreData per core element, in
 * document order. Each core's file paths and check states become two parallel arrays, index for
 * index.
 */
package com.ti.uniflash.session;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a .uniflashsession file written by {@link XMLSessionWriter}.
 */
public class XMLSessionLoader {

	/**
	 * @throws Exception if the file can't be read or is not a session file
	 */
	public static XMLSessionData loadData(String path) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // parse errors are thrown, not printed
		Element root = builder.parse(new File(path)).getDocumentElement();
		if (!XMLSessionWriter.ROOT.equals(root.getNodeName())) {
			throw new Exception(path + " is not a UniFlash session file.");
		}
		// getAttribute gives an empty string, not null, for a missing attribute, so a file without
		// partnum loads with partnum "".
		XMLSessionData data = new XMLSessionData(root.getAttribute("partnum"));
		// getElementsByTagName searches all descendants, not only direct children, so core
		// elements nested deeper are read too.
		NodeList cores = root.getElementsByTagName(XMLSessionWriter.CORE);
		for (int i = 0; i < cores.getLength(); i++) {
			Element core = (Element) cores.item(i);
			NodeList props = core.getElementsByTagName(XMLSessionWriter.DEBUG_PROPERTIES);
			NodeList files = core.getElementsByTagName(XMLSessionWriter.FILE);
			ArrayList<String> paths = new ArrayList<String>();
			ArrayList<String> states = new ArrayList<String>();
			for (int j = 0; j < files.getLength(); j++) {
				paths.add(((Element) files.item(j)).getAttribute("path"));
				states.add(((Element) files.item(j)).getAttribute("state"));
			}
			// A core with no debugProperties element gets "", and only the first such element is
			// read; file elements without a state give "".
			data.getDataList().add(new IndividualCoreData(core.getAttribute("name"),
					props.getLength() > 0 ? props.item(0).getTextContent() : "",
					paths.toArray(new String[0]), states.toArray(new String[0])));
		}
		return data;
	}
}
