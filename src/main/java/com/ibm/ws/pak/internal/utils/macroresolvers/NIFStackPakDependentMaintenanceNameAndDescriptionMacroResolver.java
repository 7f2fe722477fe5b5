/*
 * Resolves a macro whose text is a semicolon-separated list of payload id and pak version pairs,
 * each joined by a colon. The result is the "info" parameter of every feature pack package entry
 * that NIFStack reports as depending on any of those pairs. Entries from all pairs are gathered,
 * duplicates are dropped in first-seen order, and the info values are joined with semicolons. Text
 * with no pairs, or pairs with no dependencies, yields an empty string.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.Vector;

import org.w3c.dom.Document;

public class NIFStackPakDependentMaintenanceNameAndDescriptionMacroResolver extends MacroResolver
{
  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    String sPayloadidAndPakversion = sMacroText;

    String[] asPayloadidAndPakversions = StringUtils.convertStringToTokenArray(sPayloadidAndPakversion, ";");
    if (asPayloadidAndPakversions == null || asPayloadidAndPakversions.length == 0)
    {
      Logr.methodReturn(className, "resolveMacro", S_EMPTY);
      return S_EMPTY;
    }

    Vector vNIFPackageEntries = new Vector();

    for (String sPayloadidAndPakversionThis : asPayloadidAndPakversions)
    {
      // Only the first two tokens of each pair are used, as payload id and pak version in that
      // order.
      String[] asPayloadidAndPakversion = StringUtils.convertStringToTokenArray(sPayloadidAndPakversionThis,":");

      Vector vFeaturePackDependencies = NIFStack.findFeaturePackDependenciesOnThisPayloadidAndPakversion(asPayloadidAndPakversion[0], asPayloadidAndPakversion[1]);
      if (vFeaturePackDependencies != null && vFeaturePackDependencies.size() > 0)
        vNIFPackageEntries.addAll(vFeaturePackDependencies);
    }

    if (vNIFPackageEntries.size() == 0)
    {
      Logr.methodReturn(className, "resolveMacro", S_EMPTY);
      return S_EMPTY;
    }
    else 
    {
      // Duplicates are judged by NIFPackageEntry equality through Vector.contains, so entries A,
      // B, A become A, B.
      vNIFPackageEntries = removeDuplicates(vNIFPackageEntries);
      String sMaintenanceNameAndDescription = formatMaintenanceNameAndDescription((NIFPackageEntry [])vNIFPackageEntries.toArray(new NIFPackageEntry[vNIFPackageEntries.size()]));
      
      Logr.methodReturn(className, "resolveMacro", sMaintenanceNameAndDescription);
      return sMaintenanceNameAndDescription;
    }
  }

  /**
   * Joins each entry's "info" parameter with semicolons and no trailing separator: infos x, y, z
   * give "x;y;z", and a single entry gives just its info.
   */
  private String formatMaintenanceNameAndDescription(NIFPackageEntry[] asNIFPackageOtherPaksDependOn)
  {
    String sFormatedMaintenanceNameAndDescription = S_EMPTY;
    for(int i = 0; i< asNIFPackageOtherPaksDependOn.length; i++)
    {
      sFormatedMaintenanceNameAndDescription += asNIFPackageOtherPaksDependOn[i].getParamValue("info");
      if (i+1 < asNIFPackageOtherPaksDependOn.length)
        sFormatedMaintenanceNameAndDescription += ";";
    }

    return sFormatedMaintenanceNameAndDescription;
  }

  /**
   * Walks the list in order and keeps an entry only if no equal one was kept yet; the work grows
   * with the square of the list length.
   */
  private Vector removeDuplicates(Vector vNIFPackageEntries)
  {
    Vector vNIFPackageEntriesWithoutDup = new Vector();
    
    for (int i = 0; i < vNIFPackageEntries.size(); i++)
    {
      if (!vNIFPackageEntriesWithoutDup.contains(vNIFPackageEntries.get(i)))
        vNIFPackageEntriesWithoutDup.add(vNIFPackageEntries.get(i));
    }
    
    return vNIFPackageEntriesWithoutDup;
  }

  private final static String S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID = "NIFSTACKPAKDEPENTMAINTENANCENAMEANDDESCRIPTION";
  private static final String S_EMPTY = "";

  private static final String className = "NIFStackPakDependentMaintenanceNameAndDescriptionMacroResolver";
}
