/*
 * Splits dependency strings around a colon into a leading id and a comparison, and splits a
 * comparison such as ">=1.0" into its operator and base version, trimming both parts.
 */
package com.ibm.ws.pak.internal.utils;

public class DependsOnUtils {
    
    private static final String S_COMPARING_TOKENS = "><=";

    public static String getComparingOperation(String sComparingString){
        return divideComparingString(sComparingString)[0];
    }
    
    public static String getBaseVersion(String sComparingString){
        return divideComparingString(sComparingString)[1];
    }
    
    public static String getPayloadid(String sDependsOn){
        String[] asDependsOn = divideDependsOnString(sDependsOn);
        if(asDependsOn == null)
            return null;
        return asDependsOn[0];
    }
    
    public static String getComparingString(String sDependsOn){
        String[] asDependsOn = divideDependsOnString(sDependsOn);
        if(asDependsOn == null)
            return null;
        return asDependsOn[1];
    }
    
    public static String[] divideComparingString(String sComparingString){
        // serachs for the first place where the comparing token is not on the sComparingString
        // b/c of the order of the tokens we know that we only have both elemts for sure after this !
        int nIndexOfFirstNonComparingToken = 0;
        // For ">=1.2" the scan stops at index 2, giving ">=" and "1.2"; if no character lies
        // outside "><=", including an empty string, the index stays 0 and the operator is empty.
        for(int i = 0; i < sComparingString.length(); i++){
            if(S_COMPARING_TOKENS.indexOf(sComparingString.charAt(i)) < 0){
                nIndexOfFirstNonComparingToken = i;
                break;
            }
        }
        return new String[] {
            sComparingString.substring(0, nIndexOfFirstNonComparingToken).trim(),
            sComparingString.substring(nIndexOfFirstNonComparingToken).trim()
        };
    }
    
    public static String[] divideDependsOnString(String sDependsOn){
        // A null string or one without a colon yields null, which the two getters above pass on as
        // null.
        if(sDependsOn != null && sDependsOn.indexOf(":") >= 0)
            return StringUtils.convertStringToTokenArray(sDependsOn, ":");
        return null;
    }
}
