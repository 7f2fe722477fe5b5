package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.WebSphereOSArchUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;

/** 
  * Update component executed on a specific platform. If the component name names a native platform,
  * the update component is only applied when that platform matches the running system.
  */

public class UpdateComponentOnPlatform extends UpdateComponent
{
   /**
    * @see com.ibm.ws.pak.internal.utils.componentactions.UpdateComponent#isRequiredFeaturePresent()
    */
   public boolean isRequiredFeaturePresent() throws IOException
   {
      String component = getParamValue("component"); 
        
      // Non-native components pass the platform check unconditionally. The feature check in the
      // parent runs only once the platform test has passed.
      if (isPlatformPresent(component))
      {
         boolean isFeaturePresent = super.isRequiredFeaturePresent();
         if (!isFeaturePresent)
         {            
             String sWarningMessage = PakCoreMessages.bind(
                     PakCoreMessages.PAK_CORE_S_SKIPPINGCOMPONENTACTION_MESSAGE_KEY,
                     new String[] { getID(), getParamValue("component"), getParamValue("featureids") } );                
                                                   
             Logr.debug(sWarningMessage);
         }
         return isFeaturePresent;
      }
      else 
      {
         Logr.debug(component + " is not applicable to the current platform.");
         return false;
      }          
   }

   /**
    * 
    * @param component The name of the component that should be checked if its value is native.
    *        If it is native, check to see if platform of the Java install matches with the component's platform.
    * @return boolean true if the component is not native or the platform specified in component name matches with the platform of the Java install.
    * @throws IOException
    */
   protected boolean isPlatformPresent(String component) throws IOException
   {
      boolean result = false;       
      if (!isThisComponentNative(component)) {
         return true;            	
      }
      else
      {
         // Both the OS and the architecture segments must match the running platform. A match on
         // only one of them leaves the result false.
         result =((WebSphereOSArchUtils.getPlatform().matchOS(getComponentOS(component))) 
            && (WebSphereOSArchUtils.getPlatform().matchArch(getComponentArch(component))));   
      }        
      return result;        
   }
   
   /**
    * check to see if the update component is native
    * example: component filename: com.ibm.ws.pak.test.unix.ppc
    */
   protected boolean isThisComponentNative(String component){
	   // Splits on a regular expression that matches a literal period. For example,
	   // "com.ibm.ws.pak.test.unix.ppc" gives seven segments, with "unix" second to last.
	   String[] array = component.split(S_PERIOD);
	    // A name with fewer than three segments cannot hold a name, an OS and an architecture, so
	    // it is treated as not native.
	    if(array.length >= 3)
	    {
	    	String sStringToCompare = array[array.length - 2];
	    	// The comparison is exact and case-sensitive, so "Linux" would not count as native.
	    	for(String element : PLATFORMCONSTANTS){
	    		if(element.equals(sStringToCompare))
	    		{
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	    //no valid OS
	    return false;
   }

   /**
    *  return the OS from the component name
    */
   protected String getComponentOS(String component)
   {
      String[] array = component.split(S_PERIOD);
      if(array.length >= 3) {
    	  return array[array.length - 2];
      }
      // Callers coming through isPlatformPresent never get this empty string, because a native
      // name always has at least three segments.
      return "";
   }

   /**
    *  return the architecture from the component name
    */
   protected String getComponentArch(String component){
	  String[] array = component.split(S_PERIOD);
	  if(array.length >= 3) {
		  return array[array.length - 1];
	  }
	  return "";
   }
   /**
    * This is a regular expression for split. A bare "." would match every character and leave no
    * segments.
    */
   protected final String S_PERIOD = "[.]"; 
   protected final String[] PLATFORMCONSTANTS = {"windows", "aix", "hpux", "linux", "solaris", "unix", "zos", "os400"};
   
}
