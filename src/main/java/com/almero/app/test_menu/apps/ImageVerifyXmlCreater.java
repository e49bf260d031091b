/*
 * Writes a list of entries to md5_result_fail.xml at the external storage root as a "resource"
 * document with one "item" per entry. Each item carries its type as an attribute plus child
 * elements holding the path, the expected checksum and the computed one, written as indented
 * UTF-8. Parser configuration, transform and file-open errors are rethrown as unchecked
 * RuntimeExceptions, so they reach the caller's click handler.
 */
package com.almero.app.test_menu.apps;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImageVerifyXmlCreater {

    Context mContext;
    ImageVerifyXmlCreater(Context context) {
         mContext = context;
    }

    public void creatingXml(ArrayList<ImageVerifyData> failedlist){
       try {

       DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
       DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

       // root elements
       Document doc = docBuilder.newDocument();
       Element rootElement = doc.createElement("resource");
       doc.appendChild(rootElement);

       // An empty list still produces a file holding only the empty root element.
       Iterator<ImageVerifyData> iterator = failedlist.iterator();

       while(iterator.hasNext()) {

           ImageVerifyData data = iterator.next();

           Element item = doc.createElement("item");
           rootElement.appendChild(item);

           Attr attr = doc.createAttribute("type");
           attr.setValue(data.getType());
           item.setAttributeNode(attr);

           Element name = doc.createElement("name");
           // The element is called "name" but holds the entry's path, which for "file" children is
           // the full file path and for bootloader images is "aboot".
           name.appendChild(doc.createTextNode(data.getPath()));
           item.appendChild(name);

           Element md5toxml = doc.createElement("md5toxml");
           // Expected checksum from the parsed list; md5tophone below holds the one computed
           // during compare.
           md5toxml.appendChild(doc.createTextNode(data.getCheckSumtoXml()));
           item.appendChild(md5toxml);

           Element md5tophone = doc.createElement("md5tophone");
           md5tophone.appendChild(doc.createTextNode(data.getCheckSumtoPhone()));
           item.appendChild(md5tophone);

       }//while

       // write the contents 
       TransformerFactory transformerFactory = TransformerFactory.newInstance();
       Transformer transformer = transformerFactory.newTransformer();
       transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
       transformer.setOutputProperty(OutputKeys.INDENT, "yes");
       DOMSource source = new DOMSource(doc);
       // FileOutputStream truncates an existing file, so each save replaces the previous results
       // rather than appending.
       StreamResult result = new StreamResult(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "md5_result_fail.xml")));

       transformer.transform(source, result);

     } catch (ParserConfigurationException pce) {
       throw new RuntimeException("ParserConfigurationException : I died", pce);
     } catch (TransformerException tfe) {
       throw new RuntimeException("TransformerException : I died", tfe);
     } catch (FileNotFoundException fee) {
       throw new RuntimeException("FileNotFoundException : I died", fee);
     }

   }//creatingXml

}//class
