package com.ibm.ws.pak.internal.utils;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VersionUtils contains helper methods used for parsing, analyzing and comparing version parameters and versions.
 */
public class VersionUtils {

    /**
     * Check whether the version is acceptable to every one of the version params.
     * 
     * @param sVersionFound The version to check (format: version number as "###.###.###...")
     * @param sVersionParams The version parameter to check acceptability (format: {operator}{number}[;{operator}{number};...];)
     * @return boolean indicating whether or not sVersionFound is acceptable to sVersionParams.
     * @throws NumberFormatException
     */
    public static boolean isVersionAcceptableToTheseVersionParams(String sVersionFound, String sVersionParams) throws NumberFormatException {

        // Return true if we're able to make it through the list of version params and they are satisified.
        StringTokenizer st = new StringTokenizer(sVersionParams, S_SEMICOLON);
        String sVersionParamThis;
        while (st.hasMoreTokens()) {
            sVersionParamThis = st.nextToken();
            // A malformed param gives false here, but a malformed sVersionFound throws
            // NumberFormatException from compareVersions.
            if (!isThisVersionAcceptableToThisVersionParam(sVersionFound, sVersionParamThis)) return false;
        }

        // An empty or all-semicolon params string yields no tokens, so any version is accepted.
        // Empty segments between semicolons are skipped by StringTokenizer.
        return true;

    }

    /**
     * Compares two versions.
     * 
     * @param sVersionOne The first version to compare.
     * @param sVersionTwo The second version to compare.
     * @return An integer indicating the comparison.
     * @throws NumberFormatException
     */
    public static int compareVersions(String sVersionOne, String sVersionTwo) throws NumberFormatException {

        // Do a sanity check on the two versions.
        if (!PATTERN_VERSION.matcher(sVersionOne).matches()) throw new NumberFormatException(new StringBuilder(sVersionOne).append(S_INVALID_VERSION_NUMBER).toString());
        // Validating first means the tokenizers below only ever see non-empty digit runs. A
        // segment too large for an int still makes Integer.parseInt throw NumberFormatException.
        if (!PATTERN_VERSION.matcher(sVersionTwo).matches()) throw new NumberFormatException(new StringBuilder(sVersionTwo).append(S_INVALID_VERSION_NUMBER).toString());

        // Set up the tokenizers.
        StringTokenizer stVersionOne = new StringTokenizer(sVersionOne, S_DOT);
        StringTokenizer stVersionTwo = new StringTokenizer(sVersionTwo, S_DOT);

        // Compare the versions.
        String sVersionOneDigitThis, sVersionTwoDigitThis;
        int nVersionOneDigitThis, nVersionTwoDigitThis;
        while (stVersionOne.hasMoreTokens() || stVersionTwo.hasMoreTokens()) {
            sVersionOneDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionOne);
            sVersionTwoDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionTwo);
            nVersionOneDigitThis = Integer.parseInt(sVersionOneDigitThis);
            nVersionTwoDigitThis = Integer.parseInt(sVersionTwoDigitThis);
            // Leading zeros are lost in parseInt, so "1.01" equals "1.1". The first unequal
            // segment decides the result, and only 1, -1 or 0 is returned.
            if (nVersionOneDigitThis == nVersionTwoDigitThis) continue;
            if (nVersionOneDigitThis > nVersionTwoDigitThis) return 1;
            if (nVersionOneDigitThis < nVersionTwoDigitThis) return -1;
        }
        return 0;
    }

    /**
     * Compares two versions.
     * 
     * @param sVersionOne The first version to compare.
     * @param sVersionTwo The second version to compare.
     * @param versionPattern The pattern for the version
     * @param delim Delimiter to use
     * @return An integer indicating the comparison.
     * @throws NumberFormatException
     */
    public static int compareVersions(String sVersionOne, String sVersionTwo, String versionPattern, String delim) throws NumberFormatException {

        // Do a sanity check on the two versions.
        if (!Pattern.compile(versionPattern).matcher(sVersionOne).matches()) throw new NumberFormatException(new StringBuilder(sVersionOne).append(S_INVALID_VERSION_NUMBER).toString());
        // The pattern is recompiled on every call. A match does not guarantee numeric tokens: any
        // token that is not an int makes parseInt below throw NumberFormatException.
        if (!Pattern.compile(versionPattern).matcher(sVersionTwo).matches()) throw new NumberFormatException(new StringBuilder(sVersionTwo).append(S_INVALID_VERSION_NUMBER).toString());

        // Set up the tokenizers.
        StringTokenizer stVersionOne = new StringTokenizer(sVersionOne, delim);
        // StringTokenizer treats each character of delim as its own delimiter and skips empty
        // tokens, so "-." splits on both '-' and '.'.
        StringTokenizer stVersionTwo = new StringTokenizer(sVersionTwo, delim);

        // Compare the versions.
        String sVersionOneDigitThis, sVersionTwoDigitThis;
        int nVersionOneDigitThis, nVersionTwoDigitThis;
        while (stVersionOne.hasMoreTokens() || stVersionTwo.hasMoreTokens()) {
            sVersionOneDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionOne);
            sVersionTwoDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionTwo);
            nVersionOneDigitThis = Integer.parseInt(sVersionOneDigitThis);
            nVersionTwoDigitThis = Integer.parseInt(sVersionTwoDigitThis);
            if (nVersionOneDigitThis == nVersionTwoDigitThis) continue;
            if (nVersionOneDigitThis > nVersionTwoDigitThis) return 1;
            if (nVersionOneDigitThis < nVersionTwoDigitThis) return -1;
        }
        return 0;
    }

    /**
     * Compares two versions up to the given digit position.
     * 
     * @param sVersionOne The first version to compare.
     * @param sVersionTwo The second version to compare.
     * @param nDigitPosition The number of digits (dotted segments) to compare.
     * @return An integer indicating the comparison.
     */
    public static int compareVersionsUpToDigit(String sVersionOne, String sVersionTwo, int nDigitPosition) {

        // Do a sanity check on the two versions.
        if (!PATTERN_VERSION.matcher(sVersionOne).matches()) throw new NumberFormatException(new StringBuilder(sVersionOne).append(S_INVALID_VERSION_NUMBER).toString());
        if (!PATTERN_VERSION.matcher(sVersionTwo).matches()) throw new NumberFormatException(new StringBuilder(sVersionTwo).append(S_INVALID_VERSION_NUMBER).toString());

        // Set up the tokenizers.
        StringTokenizer stVersionOne = new StringTokenizer(sVersionOne, S_DOT);
        StringTokenizer stVersionTwo = new StringTokenizer(sVersionTwo, S_DOT);

        // If the position limit is beyond the end of both versions, compare up to the length of the longer version.
        int nNumDigitsVersionOne = stVersionOne.countTokens();
        int nNumDigitsVersionTwo = stVersionTwo.countTokens();
        // This clamps only when the limit exceeds both versions. If it exceeds just one, the
        // shorter is padded with "0". For example, "1.2.3" against "1.2" with limit 5 compares 3
        // segments and gives 1; with limit 2 it gives 0.
        if (nDigitPosition > nNumDigitsVersionOne && nDigitPosition > nNumDigitsVersionTwo) nDigitPosition = Math.max(nNumDigitsVersionOne, nNumDigitsVersionTwo);

        // Compare the versions.
        String sVersionOneDigitThis, sVersionTwoDigitThis;
        int nVersionOneDigitThis, nVersionTwoDigitThis;
        // A limit of zero or less skips the loop and returns 0.
        for (int i = 0; i < nDigitPosition; i++) {
            sVersionOneDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionOne);
            sVersionTwoDigitThis = getNextTokenOrZeroIfNoNextToken(stVersionTwo);
            nVersionOneDigitThis = Integer.parseInt(sVersionOneDigitThis);
            nVersionTwoDigitThis = Integer.parseInt(sVersionTwoDigitThis);
            if (nVersionOneDigitThis == nVersionTwoDigitThis) continue;
            if (nVersionOneDigitThis > nVersionTwoDigitThis) return 1;
            if (nVersionOneDigitThis < nVersionTwoDigitThis) return -1;
        }
        return 0;
    }

    /**
     * Is the third digit greater than or equal to one?
     * 
     * @param sVersion The version for which to make the check (format: version number as "###.###.###...").
     * @return whether or not the third digit is greater than or equal to one
     */
    public static boolean isTheThirdDigitGreaterThanOrEqualToOne(String sVersion) {

        return isTheNthDigitGreaterThanOrEqualToOne(sVersion, 3);
    }

    /**
     * Is the fourth digit greater than or equal to one?
     * 
     * @param sVersion The version for which to make the check (format: version number as "###.###.###...").
     * @return whether or not the fourth digit is greater than or equal to one
     */
    public static boolean isTheFourthDigitGreaterThanOrEqualToOne(String sVersion) {

        return isTheNthDigitGreaterThanOrEqualToOne(sVersion, 4);
    }

    /**
     * Is the nth digit greater than or equal to one?
     * 
     * @param sVersion The version for which to make the check (format: version number as "###.###.###...").
     * @param nth The digit to check (counting from 1).
     * @return whether or not the nth digit is greater than or equal to one
     */
    public static boolean isTheNthDigitGreaterThanOrEqualToOne(String sVersion, int nth) {

        // Set up the tokenizers.
        StringTokenizer st = new StringTokenizer(sVersion, S_DOT);

        // Advance to the nth digit.
        int counter = 1;
        // Unlike the compare methods, this does not check the version against PATTERN_VERSION.
        // Segments before position nth are skipped unparsed, so only a non-numeric segment at nth
        // throws NumberFormatException. An nth of 1 or less reads the first segment.
        while (counter < nth) {
            getNextTokenOrZeroIfNoNextToken(st);
            counter++;
        }

        // Get the digit.
        String sDigitTarget = getNextTokenOrZeroIfNoNextToken(st);
        // A missing segment reads as "0", so "8.5" with nth 3 gives false rather than an
        // exception.
        int nTarget = Integer.parseInt(sDigitTarget);

        // Check and return.
        if (nTarget >= 1) return true;

        return false;
    }

    /**
     * Check whether the version is acceptable to a single version param.
     * 
     * @param sVersionFound The version to check (format: version number as "###.###.###...").
     * @param sVersionParamThis The one version parameter to check acceptability (format: {operator}{number}).
     * @return boolean indicating whether or not sVersionFound is acceptable to sVersionParamThis.
     * @throws NumberFormatException
     */
    private static boolean isThisVersionAcceptableToThisVersionParam(String sVersionFound, String sVersionParamThis) throws NumberFormatException {

        // Parse this version param.
        Matcher matcherVersion = PATTERN_VERSION_PARAM.matcher(sVersionParamThis);
        // The operator group accepts any run of '<', '>' and '='. A param like ">>1" or "=>1"
        // therefore parses but matches none of the five operators below, and the result is false.
        if (!matcherVersion.matches()) return false;
        String sOperator = matcherVersion.group(N_OPERATOR_GROUP);
        String sVersionIn = matcherVersion.group(N_VERSION_NUMBER_GROUP);

        // Get the result of the comparison between sVersionFound and this version param.
        int nComparisonResult = compareVersions(sVersionFound, sVersionIn);

        // Check whether the comparison result satisfies the operator.
        if (sOperator.equals(S_EQUALS) && nComparisonResult == 0) return true;
        if (sOperator.equals(S_GREATER_THAN) && nComparisonResult > 0) return true;
        if (sOperator.equals(S_LESS_THAN) && nComparisonResult < 0) return true;
        if (sOperator.equals(S_GREATER_THAN_OR_EQUAL_TO) && (nComparisonResult > 0 || nComparisonResult == 0)) return true;
        if (sOperator.equals(S_LESS_THAN_OR_EQUAL_TO) && (nComparisonResult < 0 || nComparisonResult == 0)) return true;

        return false;
    }

    /**
     * Get the next token from the tokenizer.
     * 
     * @param st The tokenizer to operate against.
     * @return next token or "0" if there is no next token.
     */
    private static String getNextTokenOrZeroIfNoNextToken(StringTokenizer st) {
        try {
            // Returning "0" for a missing segment is what makes a shorter version compare as if
            // zero-padded.
            return (st.hasMoreTokens() ? st.nextToken() : S_ZERO);
        } catch (NoSuchElementException e) {
            // This won't happen.
            return S_ZERO;
        }
    }

    /**
     * Get the number of version parameters in the string. Version parameters within a string are separated by semicolons. For example, the string ">1.0.0.0;<2.0.0.0" contains two version parameter strings.
     * 
     * @param sVersionParams The string of one or more version parameters.
     * @return The number of version params in the input string.
     */
    public static int getVersionParamsTokenCount(String sVersionParams) {
        StringTokenizer st = new StringTokenizer(sVersionParams, S_SEMICOLON);
        return st.countTokens();
    }

    /**
     * Get the version param from the version param string.
     * 
     * @param sVersionParams The version parameters string.
     * @param iVersionParamIndex The index of the version param to get (note that index starts counting at 1).
     * @return The version param at the given index.
     */
    public static String getVersionParamFromVersionParams(String sVersionParams, int iVersionParamIndex) {
        String sVersionParamThis = null;
        StringTokenizer st = new StringTokenizer(sVersionParams, S_SEMICOLON);
        // The index counts from 1. An index below 1 returns null, and one past the token count
        // throws NoSuchElementException.
        for (int i = 1; i <= iVersionParamIndex; i++) {
            sVersionParamThis = st.nextToken();
        }
        return sVersionParamThis;
    }

    /**
     * Get the operator part of the version param.
     * 
     * @param sVersionParam The version parameter (format: {operator}{number}).
     * @return The operator part of the version param.
     */
    public static String getVersionParamOperator(String sVersionParam) {

        // Parse the version param.
        Matcher matcherVersion = PATTERN_VERSION_PARAM.matcher(sVersionParam);
        // A param that does not match, such as "1.0" with no operator, gives null rather than an
        // exception.
        if (!matcherVersion.matches()) return null;
        String sOperator = matcherVersion.group(N_OPERATOR_GROUP);

        return sOperator;
    }

    /**
     * Get the version part of the version param.
     * 
     * @param sVersionParam The version parameter (format: {operator}{number}).
     * @return The version part of the version param.
     */
    public static String getVersionParamVersion(String sVersionParam) {

        // Parse the version param.
        Matcher matcherVersion = PATTERN_VERSION_PARAM.matcher(sVersionParam);
        if (!matcherVersion.matches()) return null;
        String sVersionIn = matcherVersion.group(N_VERSION_NUMBER_GROUP);

        return sVersionIn;
    }

    /**
     * Convert a symbolic operator to a String
     * 
     * @param sOperator The operator string "=", ">", "<", ">=", "<="
     * @return The String representation of the operator "eq", "gt", "lt", "gte", "lte"
     */
    public static String convertSymbolicOperatorToString(String sOperator) {

        // Any unrecognized operator falls back to "gte", the same text as ">=". A null operator
        // throws NullPointerException.
        if ( sOperator.equals(S_EQUALS) ) { return S_TEXT_EQUALS; }
        else if ( sOperator.equals(S_GREATER_THAN) ) { return S_TEXT_GREATER_THAN; }
        else if ( sOperator.equals(S_LESS_THAN) ) { return S_TEXT_LESS_THAN; }
        else if ( sOperator.equals(S_GREATER_THAN_OR_EQUAL_TO) ) { return S_TEXT_GREATER_THAN_OR_EQUAL_TO; }
        else if ( sOperator.equals(S_LESS_THAN_OR_EQUAL_TO) ) { return S_TEXT_LESS_THAN_OR_EQUAL_TO; }
        else { return S_TEXT_GREATER_THAN_OR_EQUAL_TO; }
    }

    // -----------------------------------------------------------------------
    // Constants

    private static final Pattern PATTERN_VERSION_PARAM = Pattern.compile("^([\\<\\>=]+)(\\d+(?:\\.\\d+)*)$");
    /**
     * This requires digit runs joined by single dots, with no sign, no leading or trailing dot,
     * and no empty segment.
     */
    private static final Pattern PATTERN_VERSION = Pattern.compile("^(\\d+)(?:\\.\\d+)*$");
    /**
     * These group numbers refer to PATTERN_VERSION_PARAM: group 1 is the operator run and group 2
     * is the dotted version.
     */
    private static final int N_OPERATOR_GROUP = 1;
    private static final int N_VERSION_NUMBER_GROUP = 2;
    
    private static final String S_EQUALS                         = "=";
    private static final String S_GREATER_THAN                   = ">";
    private static final String S_LESS_THAN                      = "<";
    private static final String S_GREATER_THAN_OR_EQUAL_TO       = ">=";
    private static final String S_LESS_THAN_OR_EQUAL_TO          = "<=";
    
    private static final String S_TEXT_EQUALS                     = "eq";
    private static final String S_TEXT_GREATER_THAN               = "gt";
    private static final String S_TEXT_LESS_THAN                  = "lt";
    private static final String S_TEXT_GREATER_THAN_OR_EQUAL_TO   = "gte";
    private static final String S_TEXT_LESS_THAN_OR_EQUAL_TO      = "lte";
    
    private static final String S_SEMICOLON = ";";
    private static final String S_DOT       = ".";
    /**
     * This is the padding value for segments missing from the shorter version.
     */
    private static final String S_ZERO      = "0";

    private static final String S_INVALID_VERSION_NUMBER = " is not a valid version number.";
}
