/*
 * Reads a product file as UTF-8 text and uses regular expressions, not an XML parser, to find each
 * <product ...>...</product> block, turning each block into a NIFRegistryProductInfo. The
 * constructor parses once. After that, getProductInfoArray copies the collected entries into a new
 * array in the order they appear in the file. If the file cannot be read, nothing is collected and
 * the array is empty.
 */
package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the content of a product file.
 */

public class NIFRegistryProductFile {

 private FileSystemEntry m_fseProductFile = null;

 /**
  * Filled only by parseProductString, one entry per product block, in file order.
  */
 private final Vector m_vProductInfoVec = new Vector(1);
 
 
 /**
  * With DOTALL and a reluctant group, each match may span line breaks and ends at the first
  * closing product tag after its start.
  */
 private static final String PATTERN_PRODUCT_NODE = "<product\\s*(.*?)\\s*</product>";
 
 /**
  * Matches the first name attribute anywhere in the block. The match still includes the quotes, so
  * the parser trims them off afterwards.
  */
 private static final String PATTERN_NAME = "name=\"(.*?)\"";
 
 private static final String PATTERN_ID = "<id>\\s*(.*?)\\s*</id>";
 
 private static final String PATTERN_VERSION = "<version>\\s*(.*?)\\s*</version>";
 
 private static final String PATTERN_DATE = "date=\"(.*?)\"";
 
 private static final String PATTERN_LEVEL = "level=\"(.*?)\"";
 
 /**
  * Constructor which takes the product file and parses it.
  * 
  * @param fseProductFile
  */
 public NIFRegistryProductFile(FileSystemEntry fseProductFile) {
 	// The file must be stored before parse runs, because parse reads it from this field.
 	m_fseProductFile = fseProductFile;
 	parse();
 }
 
 /**
  * Returns the product information parsed from the product file.
  * 
  * @return Array of the parsed product information entries.
  */
 public NIFRegistryProductInfo [] getProductInfoArray() {
 	NIFRegistryProductInfo awaspiThis [] = new NIFRegistryProductInfo[m_vProductInfoVec.size()];
	for (int i = 0; i < awaspiThis.length; i++) {
	 	awaspiThis[i] = (NIFRegistryProductInfo) m_vProductInfoVec.elementAt(i);
	}
 	return awaspiThis;
 }
 
 private void parse() {
 	  String sFileContent = readFile(m_fseProductFile);
 	  
 	  if (sFileContent==null) {
 		  return;
 	  }
 	  Pattern productPattern = Pattern.compile(PATTERN_PRODUCT_NODE, Pattern.DOTALL);
	  Matcher productMatcher = productPattern.matcher(sFileContent);
	  // Each find resumes after the previous match, so the blocks are visited in order and do not
	  // overlap.
	  while (productMatcher.find()) {
	    String productString = productMatcher.group();
	    parseProductString(productString);
	  }
 }
 
 private void parseProductString(String productString) {
   // Parse the product attributes and elements
   String name = "";
   String id = "";
   String version = "";
   String date = "";
   String level = "";
   Pattern pattern = Pattern.compile(PATTERN_NAME, Pattern.DOTALL);
   Matcher matcher = pattern.matcher(productString);
   if (matcher.find()){
     String nameString = matcher.group();
     // Keeps the text between the first and last quote of the match, so name="Base" yields Base.
     name = nameString.substring(nameString.indexOf('\"')+1, nameString.lastIndexOf('\"'));
   }

   pattern = Pattern.compile(PATTERN_ID, Pattern.DOTALL);
   matcher = pattern.matcher(productString);
   if (matcher.find()){
     String idString = matcher.group();
     // The offset 4 is the length of "<id>". The whole match keeps any whitespace inside the tags,
     // so "<id> X </id>" yields " X " with its spaces.
     id = idString.substring(idString.indexOf("<id>") + 4, idString.indexOf("</id>"));
   }

   pattern = Pattern.compile(PATTERN_VERSION, Pattern.DOTALL);
   matcher = pattern.matcher(productString);
   if (matcher.find()){
     String versionString = matcher.group();
     // The offset 9 is the length of "<version>", and whitespace is kept as for id.
     version = versionString.substring(versionString.indexOf("<version>") + 9, versionString.indexOf("</version>"));
   }

   pattern = Pattern.compile(PATTERN_DATE, Pattern.DOTALL);
   matcher = pattern.matcher(productString);
   if (matcher.find()){
     String dateString = matcher.group();
     date = dateString.substring(dateString.indexOf('\"')+1, dateString.lastIndexOf('\"'));
   }

   pattern = Pattern.compile(PATTERN_LEVEL, Pattern.DOTALL);
   matcher = pattern.matcher(productString);
   if (matcher.find()){
     String levelString = matcher.group();
     level = levelString.substring(levelString.indexOf('\"')+1, levelString.lastIndexOf('\"'));
   }
   NIFRegistryProductInfo info = new NIFRegistryProductInfo(name,id,version,date,level);
   m_vProductInfoVec.addElement(info);
 }
 
 private String readFile (FileSystemEntry fseProductFile) {
   InputStream inputStream;
   String fileContents = null;
   try {
     inputStream = fseProductFile.getInputStream();
     // The whole stream is read at once and decoded as UTF-8.
     fileContents = new String(inputStream.readAllBytes(),"UTF-8");
     inputStream.close();
   } catch (IOException e) {
     // On an IOException the method logs a warning and returns null, so parse adds no entries.
     Logr.warn(className, "readFile", e.getMessage(), e);
   }
   return fileContents;
 }
 
 /**
  * Class name used for tracing.
  */
 private final String className = "NIFRegistryProductFile";
}
