package com.ibm.ws.pak.internal.utils;

import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The StringUtils class provides utility methods that allow String and String array manipulation.  The utilities provided by this class allow easier, and 
 * more robust handling of Strings.
 */
public class StringUtils{
    
    private static final String S_EMPTY = "";
    
    /**returns a new string replacing any occurances of one token string with another.
     * @param s - The source string.
     * @param sToken - token string.
     * @param sReplace - replacement string.
     */
    public static String replaceAll(String s, String sToken, String sReplace)
    {
    	// Null, whitespace-only and token-free strings come back unchanged, so replaceAll("  ", "
    	// ", "_") returns "  ".
    	if (s == null || (s.trim().length() == 0) || s.indexOf(sToken) < 0) return s;
    	
    	int index = s.indexOf(sToken);
    	while (index >= 0)
    	{
    		String s1 = s.substring(0, index);
    		String s2 = s.substring(index + sToken.length());
    			
    		// s.length() - s2.length() is the index just past the inserted replacement, so a
    		// replacement containing the token is not rescanned. replaceAll("aXb", "X", "XX")
    		// gives "aXXb" instead of looping.
    		s = s1 + sReplace + s2;
    		
    		// continue searching after the inserted replacement
    		index = s.indexOf(sToken, s.length() - s2.length());
    	}
    	
    	return s;
    }
    
    /**
     * Returns the toString value of an object passed to it.  If the object is null it will return null opposed to throwing
     * a NullPointerException
     * @param obj The Object to return the String value of.
     * @return The String value of obj or null if the object passed is null.
     */
    public static String returnObjectToStringOrNullIfObjectIsNull(Object obj){
        if(obj==null){
            return null;
        }else{
            return obj.toString();
        }
    }
    
    /**
     * Combines an array of String arrays into one string array.
     * @param aas A two dimensional array of String arrays to be combined.
     * @return The String array containing each combined element (in the order the arrays are combinded from the aas array) or null if aas
     * parameter is null.
     */
    public static String[] combine(String[][] aas){
        // Null inner arrays are skipped and null elements are copied as null, so {{"a"}, null,
        // {"b","c"}} gives {"a","b","c"}.
        if(aas==null){
            return null;
        }
        
        //Add our the size values of each String array element of the provided two dimensional array of String arrays
        int
        nTotal=0;
        // The first pass sizes the result so the second can copy into a fixed-length array.
        for(String[] aa:aas){
            if(aa!=null){
                nTotal+=aa.length;
            }
        }
        //Declaration of the output array based on size of all strings contained in aas.
        String[]
        asReturn = new String[nTotal];
        //Track the base index and use it to set the beginning of attaching new sub array elements.
        int
        nBase=0;
        for(String[] aa:aas){//Write the elements to the array
            if(aa!=null){
                //Copy the current array element into the return array starting at the base index.
                for(int x=0;x<aa.length;x++){
                    asReturn[x+nBase]=aa[x];
                }
                //Increment the base index
                nBase=nBase+aa.length;
            }
        }
        return asReturn;
    }
    
    /**
     * Returns an array of Strings representing the objects contained in the collection passed.  The toString value of each object
     * in the collection is put in the String array.
     * @param collection The collection to be converted to a String array.
     * @return The String array containing all of the String values of the objects contained in the collection or null if collection is null.
     */
    public static String[] getCollectionAsStringArray(Collection collection){
        // Elements must be non-null, since each is converted with toString.
        if(collection==null){
            return null;
        }
        //Convert the collection into an object array
        Object[]
        ao = collection.toArray();
        //Declaration of the output Object array based on the collection size.
        String[]
        asReturn = new String[ao.length];
        for(int i=0;i<ao.length;i++){
            //Convert the String values of all the Objects in the Object array into Strings for the String array
            asReturn[i]=ao[i].toString();
        }
        return asReturn;
    }
    
    /**
     * Determines whether a String contains a token or not using a String defined token separator.
     * @param sThis The String to be searched for sToken, with its tokens separated by sTokenSeparator.
     * @param sToken The sToken String to serched for in sThis String.  If sToken does not exist as a token of sThis false
     * will be returned.
     * @param sTokenSeparator The String of the sToken separate for separating the sTokens in sThis.
     * @return true if sThis contains sToken, false if not.
     */
    public static boolean isThisStringContainingThisToken(String sThis, String sToken, String sTokenSeparator){
        // The separator is a set of single delimiter characters, not a string: ", " splits on
        // either a comma or a space. sThis must be non-null. Tokens are trimmed before comparing
        // but sToken is not, so "a, b" contains "b" but not " b".
        StringTokenizer st=new StringTokenizer(sThis,sTokenSeparator);
        while(st.hasMoreTokens()){
            String
            sTokenThis = st.nextToken();
            if(sToken.equals(sTokenThis.trim())){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Determines whether any of sTokens contained in sTokens1 String using the String defined token sTokenSeparator, exist in sTokens2 String using sTokenSeparator.
     * @param sTokens1 The first String to have its tokens compared against sTokens2.  The strings sTokens are separated by sTokenSeparator.
     * @param sTokens2 The second String to have its tokens compared against sTokens1.  The strings sTokens are separated by sTokenSeparator.
     * @param sTokenSeparator The String of the sToken separate for separating the sTokens in sThis.
     * @return true if any sTokens1 are in sTokens2 or false if no sTokens are contained in both.
     */
    public static boolean doesTheseStringsShareTokens(String sTokens1, String sTokens2, String sTokenSeparator){
        //Return false if either String parameter is null.
        if(sTokens1==null||sTokens2==null){
            return false;
        }
        
        //First tokenize the sTokens1 String by sTokenSeparator using a StringTokenizer.
        StringTokenizer st1=new StringTokenizer(sTokens1,sTokenSeparator);
        
        //Loop through the sTokens1 String tokens 
        while(st1.hasMoreElements()){
            //Assign this as the current token for sTokens1
            String sToken1=st1.nextToken();
            
            /*
             *Check the sTokens2 String for sToken1.  Return true if there is a match because this means that there WAS a sToken that existed in both 
             *the sTokens1 and the sTokens2 strings.
             */
            if(isThisStringContainingThisToken(sTokens2,sToken1.trim(),sTokenSeparator)){
                // Both sides are trimmed, so "a, b" and "b ,c" share "b". If sTokens1 has no
                // tokens at all, such as "" or ",,", the result is false.
                return true;
            }
            
        }
        
        //Found nothing that had matching sTokens.
        return false;
    }
    
    /**
     * Determines whether the same tokens are contained in both sTokens1 String using the String defined token sTokenSeparator and sTokens2 String using sTokenSeparator.
     * @param sTokens1 The first String to have its tokens compared against sTokens2.  The strings sTokens are separated by sTokenSeparator.
     * @param sTokens2 The second String to have its tokens compared against sTokens1.  The strings sTokens are separated by sTokenSeparator.
     * @param sTokenSeparator The String of the sToken separate for separating the sTokens in sThis.
     * @return true if all sTokens1 are in sTokens2 and if all sTokens2 tokens are in sTokens1.  false if all the sTokens1 aren't contained in sTokens2 or if not all of the sTokens2
     * are in sTokens1.
     */
    public static boolean doesTheseStringsShareAllTokens(String sTokens1, String sTokens2, String sTokenSeparator){
        //Return false if either String parameter is null.
        if(sTokens1==null||sTokens2==null){
            // Past this check the comparison is set equality, ignoring order and repeats, so
            // "a,a,b" and "b,a" match. Two strings without tokens, such as "" and ",", also match
            // because both loops run zero times.
            return false;
        }
        
        //First tokenize the sTokens1 String by sTokenSeparator using a StringTokenizer.
        StringTokenizer st1=new StringTokenizer(sTokens1,sTokenSeparator);
        
        //Loop through the sTokens1 String tokens 
        while(st1.hasMoreElements()){
            //Assign this as the current token for sTokens1
            String sToken1=st1.nextToken();
            
            /*
             *Check the sTokens2 String for sToken1.  Return false if there is not a match because this means that there WAS at least one that existed in
             *the sTokens1 that did not exist in the sTokens2 string, therefore the criteria is not met.
             */
            if(!isThisStringContainingThisToken(sTokens2,sToken1.trim(),sTokenSeparator)){
                return false;
            }
            
        }
        
        //Tokenize the sTokens2 since all was good with the sTokens1 as described earlier.
        StringTokenizer st2=new StringTokenizer(sTokens2,sTokenSeparator);
        
        //Loop through the sTokens2 String tokens 
        while(st2.hasMoreElements()){
            //Assign this as the current token for sTokens2
            String sToken2=st2.nextToken();
            
            /*
             *Check the sTokens1 String for sToken2
             *Return false if there is not a match because this means that there WAS at least one that existed in
             *the sTokens2 that did not exist in the sTokens1 string, therefore the criteria is not met.
             */
            if(!isThisStringContainingThisToken(sTokens1,sToken2.trim(),sTokenSeparator)){
                return false;
            }
            
        }
        
        //If you made it to this point then all tokens in both strings must have matched at some point.
        return true;
    }
    
    /**
     * Determines whether a String is contained in a String array exactly.
     * @param sToken The String to be checked for.
     * @param asArray The String array that will be searched for the String.
     * @return true if sToken is the String of one of the String array elements in asArray.  false if it was not found.
     */
    public static boolean isThisTokenInThisArray(String sToken, String[] asArray){
        
        /*
         *In order to check for a null value in the array we must use the == to compare the
         *values.
         */
        for(String element:asArray) {
             // asArray must be non-null. A null sToken matches a null element, which equals alone
             // would not allow.
             if(sToken==null){
                if(element==null){
                    return true;
                }
            }else{
                if(sToken.equals(element)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Converts a given String using the given token separator (sTokenSeparator) to an array of String token values parsed from the String.
     * @param sTokens The String to be tokenized using sTokenSeparator.
     * @param sTokenSeparator The String of the sToken separate for separating the sTokens in sThis.
     * @return Array of Strings representing the String tokens or an empty array if sTokens is null.
     */
    public static String[] convertStringToTokenArray(String sTokens, String sTokenSeparator){
        //Call the convertStringToTokenVector method and get back the tokens as a vector
        Vector
        vsTokens = convertStringToTokenVector(sTokens,sTokenSeparator);
        /*
         *Convert the Vector to an Array based on the size of the Vector to return a 
         *String[]
         */
        String[]
        asReturn=(String[])vsTokens.toArray(new String[vsTokens.size()]);
        
        return asReturn;
    }
    
    /**
     * Converts a given String using the given token separator (sTokenSeparator) to a Vector of String token values parsed from the String.
     * @param sTokens The String to be tokenized using sTokenSeparator.
     * @param sTokenSeparator The String of the sToken separate for separating the sTokens in sThis.
     * @return Vector of String objects representing the String tokens or an empty Vector if sTokens is null.
     */
    public static Vector convertStringToTokenVector(String sTokens, String sTokenSeparator){
        if(sTokens==null){
            return new Vector();
        }
        //Convert the String to a Vector
        Vector
        vsTokens = new Vector();
        //Use StringTokenizer to get the individual tokens
        StringTokenizer st=new StringTokenizer(sTokens,sTokenSeparator);
        //Populate the output Vector
        while(st.hasMoreTokens()){
            // Tokens are trimmed after splitting, so a whitespace-only token survives as an empty
            // string: "a, ,b" with "," gives "a", "", "b".
            vsTokens.add(st.nextToken().trim());
        }
        
        return vsTokens;
    }
    
    /**
     * Converts the passed String array into a String, using this String as the separator between Strings contained
     * in the array. If asTokens is a one dimensional array of size 2 (e.g. String[]={"MyString","hi"}) and the sTokenSeparator
     * was a space (" ") then the following String would be returned "MyString hi".
     * @param asTokens The String array to be converted to a String.
     * @param sTokenSeparator The String separating each String in the output String.
     * @return The String of one element of the String array separated by sTokenSeparator or null if the String array is null.
     */
    public static String convertStringArrayToTokenString(String[] asTokens, String sTokenSeparator){
        // Elements must be non-null and are trimmed, and the separator goes only between them. {"
        // a", "b "} with "," gives "a,b", and an empty array gives "".
        if(asTokens==null){
            return null;
        }
        //String that will be returned
        String
        sReturn = S_EMPTY;
        
        /*
             *Loop through the elements of the array adding each trimmed element to sReturn
             *along with this String as a separator.
         */
        for(int i=0;i<asTokens.length;i++){
            //add this string as a separator
            if(i>0){
                sReturn = sReturn+sTokenSeparator;
            }
            String
            sValue=asTokens[i].trim();
            //Add the value to sReturn
            sReturn = sReturn+sValue;
        }
        
        return sReturn;
    }
    
    /**
     * Converts the passed Vector into a String, using this String as the separator between Strings contained
     * in the Vector.
     * @param vsTokens The String Vector to be converted to a String.
     * @param sTokenSeparator The String separating each String in the output String.
     * @return The String of one element of the Vector separated by sTokenSeparator or null if the Vector is null.
     */
    public static String convertStringVectorToTokenString(Vector vsTokens, String sTokenSeparator){
        // Elements must be Strings because of the cast. An empty Vector gives "".
        if(vsTokens==null){
            return null;
        }
        //String that will be returned
        String
        sReturn = S_EMPTY;
        
        /*
             *Loop through the elements of the Vector converting each element in the Vector to a String and add it to sReturn
             *along with this String as a separator.
         */
        for(int i=0;i<vsTokens.size();i++){
            //Get the object that is to be transformed into a String
            String
            sValue=((String)vsTokens.elementAt(i)).trim();
            //Add the value to sReturn
            sReturn = sReturn+sValue;
            //add this string as a separator
            if(i<vsTokens.size()-1){
                sReturn = sReturn+sTokenSeparator;
            }
        }
        
        return sReturn;
    }
    
    /**
     * Removes the first occurrence of the token string provided from the string provided.
     * @param sTokens - The token separated string to have the token string removed from..
     * @param sToken - The token string.
     * @param sTokenSeparator - The token separator of the token string.
     * @return The output string or null if sTokens is null.
     */
    public static String removeFirstOccurranceOfTokenFromString(String sTokens, String sToken, String sTokenSeparator){
        
        if(sTokens == null)
        	return null;
        
        /*
         * Using vector to store string tokens as we need to preserve order.
         * The string returned would be "" (an empty string) if all the tokens had been 
         * removed. Looking for first occurrence of token even if it appears more than once.
         */
        Vector vsReturn = new Vector();
        StringTokenizer st = new StringTokenizer(sTokens, sTokenSeparator); 
        String sTokenThis;
        boolean fRemoved = false;
        
        while(st.hasMoreTokens())
        {
            sTokenThis = st.nextToken();
            
            //remove first occurance of token only
            if (fRemoved == false)
            {
            	// Tokens are compared untrimmed here, unlike in isThisStringContainingThisToken,
            	// while the kept tokens are trimmed on output. Removing "b" from "a, b" with ","
            	// leaves "a,b", because the token is " b". Removing "a" from "a,b,a" gives "b,a".
            	if (sTokenThis.equals(sToken))
            	{
            		fRemoved = true;
            		continue;
            	} 
            }
            vsReturn.add(sTokenThis);
        }
        
    	// The whole separator string is inserted between kept tokens, so a multi-character
    	// separator set appears in full. Removing the only token gives "".
    	return convertStringVectorToTokenString(vsReturn, sTokenSeparator);
    }
    
    /**
     * tokenizes a string by a separating string and returns a String array representing each of the tokenized values.  The purpose for this method, 
     * even though Vanilla Java provides a StringTokenzier class that allows tokenizing a string by specifications, is that a specific string must be 
     * used as a separator to tokenize a string.  Doing this using the string tokenizer is difficult and messy, therefore this utility provides a 
     * quick and dirty way to do such.  Empty tokens are not included.
     * @param sString The String to be tokenized by sSeparatingString.
     * @param sSeparatingString The String separates the string sString into tokens.
     * @return A String array containing the tokenized values of sString contained in the elements of the array.  If sString is 
     * null or an empty String, a String array is returned with size of zero.
     */
    public static String[] tokenize(String sString, String sSeparatingString){
        // Unlike the other tokenizers, this one matches the separator as a whole string and does
        // not trim tokens. Empty tokens between adjacent separators are dropped, so "a::b::::c"
        // with "::" gives {"a","b","c"}.
        if(sString==null||sString.equals(S_EMPTY)){
            return new String[]{};
        }
        //length of the separating token string
        int
        nSeparatorLength=sSeparatingString.length();
        //Get the index of the first occurrence of the separating string.
        int
        nIndex=sString.indexOf(sSeparatingString);
        if(nIndex<0){
            // With no separator present, the whole string is the single token, even if it is only
            // whitespace.
            return new String[]{sString};
        }
        
        //Output Vector
        Vector
        vsReturn = new Vector();
        
        //While instances of the separating string are found in sString, tokenize sString into the Vector.
        while(nIndex >= 0){
            //Get the portion of the string before the separating String (the token)
            String
            sToken=sString.substring(0,nIndex);
            if(sToken!=null&&!sToken.equals(S_EMPTY)){
                //Add the token to the Vector
                vsReturn.add(sToken);
            }
            //Set the string to the segment after the separator
            sString=sString.substring(nIndex+nSeparatorLength);
            //Get the next occurrance of the separator
            nIndex=sString.indexOf(sSeparatingString);
        }
        
        //Add the final value to the Vector after the last occurrance of the separating String
        if(!sString.equals(S_EMPTY)){
            vsReturn.add(sString);
        }
        
        /*
             *Convert the Vector to an Array based on the size of the Vector to return a 
             *String[]
         */
        String[]
        asReturn=(String[])vsReturn.toArray(new String[vsReturn.size()]);
        
        return asReturn;
    }
    
    /**
     * tokenizes a string by separator characters and returns a String array representing each of the tokenized values.
     * @param sString The String to be tokenized by separating characters.
     * @param sSeparators the characters to separate the string by.
     * @return A String array containing the tokenized values of sString contained in the elements of the array, or null if sString is null.
     */
    public static String[] tokenizeBySeparators(String sString, String sSeparators)
    {
    	// check for null.
    	if (sString == null)
    	{
    		return null;
    	}
    	
    	// Each character of sSeparators is a delimiter on its own, and empty tokens are dropped:
    	// "a;b,,c" with ";," gives {"a","b","c"}.
    	StringTokenizer st = new StringTokenizer(sString, sSeparators); 
    	
    	Vector vs = new Vector();
    	
    	// populate vector.
    	while (st.hasMoreTokens())
    	{
    		vs.add(st.nextToken());    		
    	}
    	
    	String[] as = new String[vs.size()];
    	
    	// convert vector to array.
    	for (int i = 0; i < vs.size(); i++)
    	{
    		as[i] = (String)vs.elementAt(i);
    	}
    	
    	// return results.
    	return as;
    }
    
    /**
     * replaces the separators in the sString 
     * @param sString The String to be tokenized by separating characters.
     * @param sSeparatorsToBeReplaced the characters to replace.
     * @param sSeparatorToBeUsed the string to replace the separators with.
     * @return A string containing the tokens of sString joined by sSeparatorToBeUsed, or null if sString is null.
     */
    public static String replaceSeparators(String sString, String sSeparatorsToBeReplaced, String sSeparatorToBeUsed)
    {
    	// check for null string.
    	if (sString == null)
    	{
    		return null;
    	}
    	
    	// get string tokens by separator to be replaced.
    	String[] as = tokenizeBySeparators(sString, sSeparatorsToBeReplaced);
    	
    	// string buffer to hold value to be returned.
    	StringBuffer sb = new StringBuffer();
    	
    	// add each token to string buffer and include replacement string after every token except the last one.
    	for (int i = 0; as != null && i < as.length; i++)
    	{
    		// Runs of separators collapse and leading or trailing ones vanish, so ";a;;b;" with
    		// ";" and "--" gives "a--b". A string of only separators gives "".
    		sb.append(as[i]);
    		
    		// only add separator if it is not the last element.
    		if (i < as.length-1)
    		{
    			sb.append(sSeparatorToBeUsed);
    		}
    	}  	
    	
    	return sb.toString();
    }
};
