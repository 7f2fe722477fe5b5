/*
 * Installs a set of satellite packages as one plug-in step. init() builds the satellite list,
 * optionally extended with the entries of an embedded-satellites directory. It loads each
 * satellite's metadata document, creates a SatelliteApplicationPlugin for each, keeps only those
 * whose condition holds, and counts their component actions. execute() then runs optional
 * before-tasks, a backup pass, an install pass and a finishing pass over the kept plug-ins,
 * setting the installmode system property before each pass, and then runs optional after-tasks.
 * Return codes are merged with NIFConstants.getTheReturnCodeOfHigherPriority, and a code of 1
 * stops later stages, while an observer created with the plug-in rewrites progress events with a
 * message and an overall percentage.
 */
package com.ibm.ws.pak.internal.install;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.UPDIConstants;
import com.ibm.ws.pak.internal.install.metadata.MaintenanceInfoPlugin;
import com.ibm.ws.pak.internal.utils.SatelliteUtils;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.componentactions.ComponentAction;
import com.ibm.ws.pak.internal.utils.events.NIFEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.events.NIFEventObserver;
import com.ibm.ws.pak.internal.utils.events.NIFInstallPluginEvent;
import com.ibm.ws.pak.internal.utils.events.NIFPackageApplicationPluginEvent;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystem;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DeploySatellitesPlugin extends NIFInstallPlugin
{

   /**
    * Parameter names read through getParamValue; the first three of the required kind are returned
    * by getRequiredParams, the rest by getOptionalParams.
    */
   private static final String S_SATELLITES_PARAM = "satellites";
   private static final String S_TASKSBEFOREDEPLOYSATELLITES_PARAM = "tasksbeforedeploysatellites";
   private static final String S_TASKSAFTERDEPLOYSATELLITES_PARAM = "tasksafterdeploysatellites";
   private static final String S_SATELLITESMETADATANAME_PARAM = "satellitesmetadataname";
   private static final String S_SATELLITESINSTALLPLUGINPATH_PARAM = "satellitesinstallpluginpath";
   /**
    * Holds a URI of a directory whose direct entries are appended to the satellites param, used
    * only when the addembeddedsatellitestag param is true.
    */
   private static final String S_EMBEDDEDSATELLITESDIRURI_PARAM = "embeddedsatelitesdirurl";
   /**
    * Parsed with new Boolean(String), so only a case-insensitive "true" turns the
    * embedded-satellites step on; an absent or any other value means off.
    */
   private static final String S_ADDEMBEDDEDSATELLITESTAG_PARAM = "addembeddedsatellitestag";

   private static final String[] AS_REQUIRED_PARAMS =
      new String[] { S_SATELLITES_PARAM, S_SATELLITESMETADATANAME_PARAM,
         S_SATELLITESINSTALLPLUGINPATH_PARAM }; //$NON-NLS-1$
   private static final String[] AS_OPTIONAL_PARAMS =
      new String[] { S_EMBEDDEDSATELLITESDIRURI_PARAM, S_ADDEMBEDDEDSATELLITESTAG_PARAM, 
      S_TASKSBEFOREDEPLOYSATELLITES_PARAM, S_TASKSAFTERDEPLOYSATELLITES_PARAM };

   /**
    * Scales the fractions computed in getAdjustedPercentComplete to percents.
    */
   private static final int N_HUNDRED = 100;
   private static final String S_EMPTY = ""; //$NON-NLS-1$

   /**
    * <p>init() cannot throw checked exceptions, so any failure is saved
    * and rethrown from execute().</p>
    */
   public void init()
   {
      final String METHODNAME = "init"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);

      super.init();
      
      // Resets the satellite list and progress counters so a repeated init starts fresh; the
      // processed-components count goes back to -1, meaning no component event seen yet.
      reinitMemberVariables();

      try
      {
         String[] asSatellites;
         Document[] adocumentSatellites;
         Document[] adocumentApplicable;
         // Must run before the satellites param is read, because addEmbeddedSatellites rewrites
         // that param with the embedded entries appended.
         if (shouldAddEmbeddedSatellites())
         {
            addEmbeddedSatellites();
         }

         // The satellites param goes through getExpandedParams and becomes an array; for each
         // entry a metadata document is loaded using the name in the satellitesmetadataname param.
         asSatellites =
            StringUtils.getCollectionAsStringArray(getExpandedParams(getParamValue(S_SATELLITES_PARAM)));
         adocumentSatellites =
            SatelliteUtils.getSatelliteDocuments(
               asSatellites,
               getParamValue(S_SATELLITESMETADATANAME_PARAM),
               getInstallToolkitBridge());

         // During this next method call m_anifipAllSatellites is set to a value.
         adocumentApplicable = initSatelliteInstallPlugins(adocumentSatellites);
         // Only documents of satellites whose condition held are counted, so the progress
         // percentages cover just the satellites that will run.
         initTotalNumberOfComponentsToBeProcessed(adocumentApplicable);
      }
      catch (ClassNotFoundException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         m_eInitException = e;
      }
      catch (IllegalAccessException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         m_eInitException = e;
      }
      catch (InstantiationException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         m_eInitException = e;
      }
      catch (IOException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         m_eInitException = e;
      }
      catch (ParserConfigurationException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         m_eInitException = e;
      }
      catch (SAXException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         m_eInitException = e;
      }
      catch (URISyntaxException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         m_eInitException = e;
      }

      Logr.methodExit(className, METHODNAME);
   }

   public int execute() throws NIFException
   {
      final String METHODNAME = "execute"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);

      // Starts at 0 and is merged with each stage's code; a value of 1 makes every later stage be
      // skipped.
      int nReturnCode = 0;

      // if we had an exception during init() throw it now we can
      if (m_eInitException != null)
      {
         Exception e = new Exception(m_eInitException);
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         throw new NIFException(m_eInitException.getMessage());
      }

      // Perform actions before deploying satellites
      try
      {
         nReturnCode = performTasksBeforeDeploySatellites();
      
         // A before-task code of 1 skips backup and all later satellite passes, but the finally
         // block below still runs the finishing pass.
         if (nReturnCode != 1)
         {
            try
            {
   
               // Plain assignment: the before-tasks code is replaced by the backup code rather
               // than merged with it.
               nReturnCode = backupSatellites();
            }
            // Flush the file systems after the backup stage.
            finally
            {
               // The flush runs even if backupSatellites throws; if the flush itself fails, its
               // NIFException replaces whatever the backup threw.
               try
               {
                  FileSystem.flushAllFileSystems();
               }
               catch (IOException e)
               {
                  Logr.warn(className, METHODNAME, e.getMessage(), e);
                  throw new NIFException(e, e);
               }
            }
         }
         if (nReturnCode != 1)
         {
            int nReturnCodeThis;
            nReturnCodeThis = configureSatellites(false);
            nReturnCode =
               NIFConstants.getTheReturnCodeOfHigherPriority(nReturnCode, nReturnCodeThis);
         }
   
         if (nReturnCode != 1)
         {
            int nReturnCodeThis;
            // The install pass runs only when neither before-tasks nor backup produced 1.
            nReturnCodeThis = installSatellites();
            nReturnCode =
               NIFConstants.getTheReturnCodeOfHigherPriority(nReturnCode, nReturnCodeThis);
         }
   
         if (nReturnCode != 1)
         {
            int nReturnCodeThis;
            nReturnCodeThis = configureSatellites(true);
            nReturnCode =
               NIFConstants.getTheReturnCodeOfHigherPriority(nReturnCode, nReturnCodeThis);
         }
   
         // The progress observer registered at construction with the value 5 is removed here with
         // the same value, before the finishing pass runs.
         NIFEventMulticaster.instance().unsubscribe(
            nifeoOurNIFInstallPluginEventObserver,
            5);
      }
      // After-upgrade tasks must run even if there was an exception, so use a finally.
      finally
      {
         // Runs the finishing pass whether the stages above returned normally, returned 1 or
         // threw; its return codes are not merged into nReturnCode.
         try
         {
            performTasksAfterUpgrade();
         }
         finally
         {
            // Flush the file systems after the upgrade tasks.
            try
            {
               // Flushes after the finishing pass even if it threw; a flush IOException becomes a
               // NIFException that replaces any earlier exception.
               FileSystem.flushAllFileSystems();
            }
            catch (IOException e)
            {
               Logr.warn(className, METHODNAME, e.getMessage(), e);
               throw new NIFException(e, e);
            }
         }
      }
      
      // Perform tasks after deploying satellites
      if(nReturnCode != 1)
      {
         int nReturnCodeThis;
         nReturnCodeThis = performTasksAfterDeploySatellites();
         nReturnCode =
            NIFConstants.getTheReturnCodeOfHigherPriority(nReturnCode, nReturnCodeThis);
      }
      
      Logr.methodReturn(className, METHODNAME, new Integer(nReturnCode).toString());
      return nReturnCode;
   }

   /*
    * Run execute on every satellite plug-in in finishing mode so they can
    * clean up after the upgrade.
    */
   private void performTasksAfterUpgrade() throws NIFException
   {
      final String METHODNAME = "performTasksAfterUpgrade"; //$NON-NLS-1$
      Logr.methodEntry(className, METHODNAME);

      // Each kept satellite's execute is called with installmode set to finishing; every satellite
      // is called regardless of the codes the others return.
      System.setProperty("installmode", "finishing");

      for (int nCounter = 0; nCounter < m_anifipAllSatellites.length; nCounter++)
      {
         m_anifipAllSatellites[nCounter].execute();
      }

      System.setProperty("installmode", "unknown");

      Logr.methodExit(className, METHODNAME);
   }

   private int configureSatellites(boolean fExecuteInstallConfig)
   {
      final String METHODNAME = "configureSatellites"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);
      Logr.methodExit(className, METHODNAME);
      return 0;
   }

   /**
    * Calls execute on the kept satellite plug-ins in the order init built them, with installmode
    * set to backup, stopping once the merged code is 1; e.g. with three satellites where the
    * second returns 1, the third is never called.
    */
   protected int backupSatellites() throws NIFException
   {
      final String METHODNAME = "backupSatellites"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);

      int nReturnCode = 0;
      int nReturnCodeThis;
      int nCounter = 0;

      System.setProperty("installmode", "backup");
      while (nReturnCode != 1
         && nCounter < m_anifipAllSatellites.length)
      {
         nReturnCodeThis = m_anifipAllSatellites[nCounter].execute();
         nReturnCode =
            NIFConstants.getTheReturnCodeOfHigherPriority(nReturnCode, nReturnCodeThis);
         nCounter++;
      }
      System.setProperty("installmode", "unknown");

      Logr.methodReturn(className, METHODNAME, new Integer(nReturnCode).toString());
      return nReturnCode;
   }

   /**
    * Same loop as backupSatellites but with installmode set to install, so the pass also stops at
    * the first merged code of 1.
    */
   protected int installSatellites() throws NIFException
   {
      final String METHODNAME = "installSatellites"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);

      int nReturnCode = 0;
      int nReturnCodeThis;
      int nCounter = 0;

      System.setProperty("installmode", "install");
      while (nReturnCode != 1
         && nCounter < m_anifipAllSatellites.length)
      {
         nReturnCodeThis = m_anifipAllSatellites[nCounter].execute();
         nReturnCode =
            NIFConstants.getTheReturnCodeOfHigherPriority(nReturnCode, nReturnCodeThis);
         nCounter++;
      }
      System.setProperty("installmode", "unknown");

      Logr.methodReturn(className, METHODNAME, new Integer(nReturnCode).toString());
      return nReturnCode;
   }

   protected String[] getRequiredParams()
   {
      return AS_REQUIRED_PARAMS;
   }

   protected String[] getOptionalParams()
   {
      return AS_OPTIONAL_PARAMS;
   }

   /**
    * For each document, creates its maintenance info plug-in and product plug-ins, then builds its
    * install plug-in from the satellitesinstallpluginpath param and casts it to
    * SatelliteApplicationPlugin. Satellites whose getCondition is false are dropped from both
    * lists, so documents and plug-ins stay in matching order: documents A, B, C with B's condition
    * false give [A, C] and the plug-ins for A and C.
    */
   private Document[] initSatelliteInstallPlugins(Document[] adocumentSatellites)
      throws IOException, SAXException, ParserConfigurationException, InstantiationException, IllegalAccessException, ClassNotFoundException
   {
      final String METHODNAME = "initSatelliteInstallPlugins"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);

      Vector vdocumentApplicable = new Vector();
      Vector vnifipAllSatellites = new Vector();

      for (Document adocumentSatellite:adocumentSatellites)
      {
         SatelliteApplicationPlugin nifipSatelliteThis;

         // Called before getInstallPluginFor, so the info and product plug-ins for this document
         // are created before the satellite plug-in is built and its condition is read.
         instantiateInfoPluginForThisNIFPackage(adocumentSatellite);
         nifipSatelliteThis =
            (SatelliteApplicationPlugin) NIFInstallPlugin.getInstallPluginFor(
               adocumentSatellite,
               getParamValue(S_SATELLITESINSTALLPLUGINPATH_PARAM),
               getInstallToolkitBridge());
         
         if (nifipSatelliteThis.getCondition())
         {
            vdocumentApplicable.add(adocumentSatellite);
            vnifipAllSatellites.add(nifipSatelliteThis);
         }
      }

      // Replaces the array that backupSatellites, installSatellites and performTasksAfterUpgrade
      // iterate over.
      m_anifipAllSatellites =
         (SatelliteApplicationPlugin[]) vnifipAllSatellites.toArray(
            new SatelliteApplicationPlugin[vnifipAllSatellites.size()]);

      Document[] adocumentApplicable = new Document[vdocumentApplicable.size()];
      for (int i = 0; i < vdocumentApplicable.size(); i++)
      {
         adocumentApplicable[i] = (Document) vdocumentApplicable.elementAt(i);
      }

      Logr.methodReturn(className, METHODNAME, adocumentApplicable);
      return adocumentApplicable;
   }

   /**
    * Sums ComponentAction.getTotalComponentActions over the given documents into
    * m_nTotalComponentsToBeProcessed, starting from 0; satellites with 4 and 2 component actions
    * give 6, the divisor used in getAdjustedPercentComplete.
    */
   private void initTotalNumberOfComponentsToBeProcessed(Document[] adocumentSatellites)
      throws IOException, SAXException, ParserConfigurationException, InstantiationException, IllegalAccessException, ClassNotFoundException
   {
      final String METHODNAME = "initTotalNumberOfComponentsToBeProcessed"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);
      m_nTotalComponentsToBeProcessed = 0;
      for (Document adocumentSatellite:adocumentSatellites)
      {
         m_nTotalComponentsToBeProcessed +=
            ComponentAction.getTotalComponentActions(
               adocumentSatellite,
               getInstallToolkitBridge());
      }
      Logr.methodExit(className, METHODNAME);
   }

   /**
    * Use the maintenance info plugin factory to instantiate the info plug-in
    * for the document that has been given to us.
    */
   private void instantiateInfoPluginForThisNIFPackage(Document documentNIFPackage)
      throws ClassNotFoundException,
         IllegalAccessException,
         InstantiationException,
         IOException,
         ParserConfigurationException,
         SAXException
   {
      final String METHODNAME = "instantiateInfoPluginForThisNIFPackage"; //$NON-NLS-1$      
      Logr.methodEntry(className, METHODNAME);

      MaintenanceInfoPlugin.getMaintenanceInfoPlugin(
         documentNIFPackage,
         getInstallToolkitBridge());
      NIFPlugin.createPlugins(documentNIFPackage, UPDIConstants.S_SELECTED_PRODUCT_PLUGIN_PATH, getInstallToolkitBridge());

      Logr.methodExit(className, METHODNAME);
   }

   /**
    * Only NIFPackageApplicationPluginEvent instances are changed; the count is updated before the
    * percent is computed so the percent already reflects a component change carried by this event.
    */
   private void handleNIFInstallEvent(NIFInstallPluginEvent nifipe)
   {
      if (nifipe instanceof NIFPackageApplicationPluginEvent)
      {
         NIFPackageApplicationPluginEvent nifpape =
            (NIFPackageApplicationPluginEvent) nifipe;
         nifpape.setMessage(getProgressMessageText(nifpape, nifpape.getComponentName()));
         updateCountOfComponentsProcessedSoFar(nifpape);
         nifpape.setPercent(getAdjustedPercentComplete(nifpape));
      }
   }

   /**
    * Counts component passes from the event stream: a new component name, or the same name with a
    * flipped backup flag, adds one. The first event after init only moves the count from -1 to 0,
    * so events X backup, X apply, Y backup give counts 0, 1, 2.
    */
   private void updateCountOfComponentsProcessedSoFar(NIFPackageApplicationPluginEvent nifpape)
   {
      if (!nifpape.getComponentName().equals(m_sLastComponentName))
      {
         if (m_nComponentsProcessedSoFar == -1)
         {
            m_nComponentsProcessedSoFar = 0;
         }
         else
         {
            m_nComponentsProcessedSoFar++;
         }
      }
      else
         if (nifpape.isABackupOperation() != m_fLastOperationFlag)
         {
            m_nComponentsProcessedSoFar++;
         }
      m_sLastComponentName = nifpape.getComponentName();
      m_fLastOperationFlag = nifpape.isABackupOperation();
   }

   /**
    * The operation flag is checked first, so a backup operation gets the backup text even for a
    * backup package; otherwise a backup package gets the unapply text and anything else the apply
    * text.
    */
   private String getProgressMessageText(NIFPackageApplicationPluginEvent nifpape, String componentName)
   {
      if (nifpape.isABackupOperation())
      {
         return PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_BACKUP_MODE_PROGRESS_MESSAGE_TEXT, componentName);
      }
      else
         if (nifpape.isABackupPackage())
         {
            return PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_UNAPPLY_MODE_PROGRESS_MESSAGE_TEXT, componentName);
         }
         else
         {
            return PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_APPLY_MODE_PROGRESS_MESSAGE_TEXT, componentName);
         }
   }

   /**
    * Percent is ((fileNumber+1)/(totalFiles*T*M) + done/(T*M)) * 100, truncated, with T total
    * components and M the multiplier. Example: T=3, M=2, 2 done, fileNumber 4 of 10 files gives
    * 5/60 + 2/6 = 0.4167, so 41; with totalFiles 0 only the component part is used, 2/6*100 giving
    * 33.
    */
   private int getAdjustedPercentComplete(NIFPackageApplicationPluginEvent nifpape)
   {
      double dTotalPercentComplete = 0.0;
      if (nifpape.getTotalFiles() != 0)
      {
         double dCurrentFilePercentComplete =
            (nifpape.getFileNumber() + 1)
               / ((double) nifpape.getTotalFiles()
                  * m_nTotalComponentsToBeProcessed
                  * getComponentMultiplier(nifpape));
         double dCurrentComponentPercentComplete =
            ((double) m_nComponentsProcessedSoFar)
               / ((double) m_nTotalComponentsToBeProcessed
                  * getComponentMultiplier(nifpape));
         dTotalPercentComplete =
            (dCurrentFilePercentComplete + dCurrentComponentPercentComplete) * (double) N_HUNDRED;
      }
      else
      {
         dTotalPercentComplete =
            ((double) m_nComponentsProcessedSoFar)
               / ((double) m_nTotalComponentsToBeProcessed * getComponentMultiplier(nifpape))
               * (double) N_HUNDRED;
      }
      return (int)dTotalPercentComplete;
   }

   /**
    * Non-backup packages spread progress over two counted passes per component, so with T=3 a
    * count of 6 reaches 100 percent; a backup package needs one pass per component.
    */
   private int getComponentMultiplier(NIFPackageApplicationPluginEvent nifpape)
   {
      if (nifpape.isABackupPackage())
      {
         return 1;
      }
      return 2;
   }

   /**
    * The -1 start for the processed count lets the first component event set it to 0 instead of 1.
    */
   private void reinitMemberVariables()
   {
      m_eInitException = null;
      m_anifipAllSatellites = new SatelliteApplicationPlugin[0];
      m_nTotalComponentsToBeProcessed = 0;
      m_sLastComponentName = null;
      m_nComponentsProcessedSoFar = -1;
      m_fLastOperationFlag = false;
   }
   
   
   /**
    * <p>Get the entries of the embedded satellites directory and add them
    * to the satellites param list.
    */
   private void addEmbeddedSatellites() 
      throws IOException
   {
      final String METHODNAME = "addEmbeddedSatellites";
      Logr.methodEntry(className, METHODNAME);
      
      // An absent or blank directory param means nothing is added and the satellites param is left
      // as it is.
      String sEmbeddedSatellitesDirURI = getParamValue(S_EMBEDDEDSATELLITESDIRURI_PARAM);
      if(sEmbeddedSatellitesDirURI == null ||
         sEmbeddedSatellitesDirURI.trim().equals(S_EMPTY))
      {
         Logr.debug("sEmbeddedSatellitesDirURI=null || sEmbeddedSatellitesDirURI=");
         return;
      }
      
      URI uriEmbeddedSatellitesDirURI = null;
      try
      {
         // A malformed URI is rethrown as IOException, which init records as its failure.
         uriEmbeddedSatellitesDirURI = new URI(sEmbeddedSatellitesDirURI);
      }
      catch(URISyntaxException e)
      {
         Logr.warn(className, METHODNAME, e.getMessage(), e);
         throw new IOException(e.getMessage());
      }
      
      FileSystemEntry fseEmbeddedSatellitesDir = 
         new FileSystemEntry(uriEmbeddedSatellitesDirURI,
                             getInstallToolkitBridge());
      // Only entries directly under the directory are used, each as one satellite URI; nested
      // entries are not looked at.
      FileSystemEntry[] afseEmbeddedSatellites = 
         fseEmbeddedSatellitesDir.getEntriesDirectlyUnderThisDir();
      if(afseEmbeddedSatellites == null || 
         afseEmbeddedSatellites.length == 0)
      {
         // no embedded satellites
         return;
      }
      else
      {
         // add the embedded satellites to the satellites param list
         String sSatelliteURIs = getParamValue(S_SATELLITES_PARAM);
         for(FileSystemEntry fse:afseEmbeddedSatellites)
         {
            // Entries are joined with ";" onto the existing value, so a value S plus entries c and
            // d becomes S;c;d.
            sSatelliteURIs += ";";
            sSatelliteURIs += fse.getURI().toString();
         }
         setPluginParam(S_SATELLITES_PARAM, new String[] { sSatelliteURIs });
         
         // Empty the embeddedsatelitesdirurl param.
         setPluginParam(S_EMBEDDEDSATELLITESDIRURI_PARAM, new String[] {""});
      }
      
      Logr.methodExit(className, METHODNAME);      
   }
   
   /**
    * @return true if we should add embedded satellites, get this info from
    * the add embedded satellite tag param
    */
   private boolean shouldAddEmbeddedSatellites()
   {
      final String METHODNAME = "shouldAddEmbeddedSatellites";
      Logr.methodEntry(className, METHODNAME);
      Logr.methodReturn(className, METHODNAME, new Boolean(getParamValue(S_ADDEMBEDDEDSATELLITESTAG_PARAM)).toString());
      return new Boolean(getParamValue(S_ADDEMBEDDEDSATELLITESTAG_PARAM)).booleanValue();
   }
      
   /**
    * Perform tasks for Satellites BEFORE they are installed.
    */
   private int performTasksBeforeDeploySatellites() throws NIFException
   {
      final String METHODNAME = "performTasksBeforeDeploySatellites";
      Logr.methodEntry(className, METHODNAME);
      
      int nReturnCode = performTasksForDeploySatellites(S_TASKSBEFOREDEPLOYSATELLITES_PARAM);
      Logr.methodReturn(className, METHODNAME, new Integer(nReturnCode).toString());
      return nReturnCode;
   }
   
   /**
    * Perform tasks for all Satellites AFTER they are installed.
    */
   private int performTasksAfterDeploySatellites() throws NIFException
   {
      final String METHODNAME = "performTasksAfterDeploySatellites";
      Logr.methodEntry(className, METHODNAME);
      
      int nReturnCode = performTasksForDeploySatellites(S_TASKSAFTERDEPLOYSATELLITES_PARAM);
      Logr.methodReturn(className, METHODNAME, new Integer(nReturnCode).toString());
      return nReturnCode;
   }

   /**
    * Perform tasks for Satellites before or after they are installed, depending on what's passed
    * in as the plugin path param.
    * 
    * @param sPluginPathParam either tasksbeforedeploysatellites or tasksafterdeploysatellites
    * @return the return code of highest priority among the executed tasks
    */
   private int performTasksForDeploySatellites(String sPluginPathParam)
      throws NIFException
   {
      final String METHODNAME = "performTasksForDeploySatellites";
      Logr.methodEntry(className, METHODNAME);
      
      // The param value is a task list resolved against this plug-in's definition document; an
      // absent or blank value means no tasks and code 0.
      String sTasks = getParamValue(sPluginPathParam);
      if(sTasks == null ||
         sTasks.trim().length() == 0)
      {
         return 0;
      }
      
      NIFPlugin[] aplugin = null;
      try
      {
         // Any exception while building the task plug-ins is wrapped in a NIFException, which
         // execute lets propagate.
         aplugin = NIFInstallPlugin.getListOfInstallPluginsFor(getPluginDefinitionDocument(), sTasks, getInstallToolkitBridge());
      }
      catch (Exception e)
      {
         throw new NIFException(e, e);
      }
      
      if(aplugin == null ||
         aplugin.length == 0 )
      {
         return 0;
      }
      else
      {
         int nReturnCode = 0;
         int nReturnCodeThis;
         // Tasks run in list order, each cast to NIFInstallPlugin, and the loop stops once the
         // merged code is 1, like the satellite passes.
         for(int i=0; nReturnCode != 1 && 
            i<aplugin.length;i++)
         {
            nReturnCodeThis = ((NIFInstallPlugin)aplugin[i]).execute();
            nReturnCode = 
               NIFConstants.getTheReturnCodeOfHigherPriority(nReturnCode, nReturnCodeThis);
         }
         Logr.methodReturn(className, METHODNAME, new Integer(nReturnCode).toString());
         return nReturnCode;
      }
   }

   // what would normally be thrown by init()
   private Throwable m_eInitException = null;
   /**
    * Satellite plug-ins kept by initSatelliteInstallPlugins in satellite order; empty until init
    * builds them.
    */
   private SatelliteApplicationPlugin[] m_anifipAllSatellites = new SatelliteApplicationPlugin[0];
   /**
    * Total of component actions; init resets it to 0 before summing, and
    * getAdjustedPercentComplete divides by it.
    */
   private int m_nTotalComponentsToBeProcessed = -1;
   /**
    * Name of the last component seen in a progress event, compared by
    * updateCountOfComponentsProcessedSoFar to detect a new component.
    */
   private String m_sLastComponentName = null;
   /**
    * Count of finished component passes; init sets it to -1 and the first progress event moves it
    * to 0.
    */
   private int m_nComponentsProcessedSoFar = 0;
   /**
    * Backup flag of the last progress event; a flip on the same component counts as one more pass.
    */
   private boolean m_fLastOperationFlag = false;
   /**
    * Created with the plug-in object; its initializer registers it as first listener with the
    * value 5, and every event it receives is cast to NIFInstallPluginEvent and passed to
    * handleNIFInstallEvent.
    */
   private final NIFEventObserver nifeoOurNIFInstallPluginEventObserver =
      new NIFEventObserver()
      {
         {
            NIFEventMulticaster.instance().setAsFirstListner(
               this,
               5);
         }

         public void eventOccured(NIFEvent nife)
         {
            handleNIFInstallEvent((NIFInstallPluginEvent) nife);
         }
      };
   
   private final static String className = "DeploySatellitesPlugin";
}
