/*
 * Stand-in for Installation Manager's variable substitution (com.ibm.cic.agent.core.SubstitutionOperation):
 * each ${name} or ${name:arg} in a string is replaced by what the first provider that knows it gives.
 */
package com.ibm.cic.agent.core;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubstitutionOperation {

    private static final Pattern PATTERN_VARIABLE = Pattern.compile("\\$\\{([^:}]+)(?::([^}]*))?\\}"); //$NON-NLS-1$

    private final boolean m_f64bit;
    private final List<IVariableProvider> m_lProviders;

    public SubstitutionOperation(boolean f64bit, List<IVariableProvider> lProviders) {
        m_f64bit = f64bit;
        m_lProviders = lProviders;
    }

    /** Whether the installation is a 64-bit one. */
    public boolean is64bit() {
        return m_f64bit;
    }

    public String substitute(String sText) throws AbstractVariableSubstitution.VariableSubstitutionException {
        if (sText == null) {
            return null;
        }
        Matcher matcher = PATTERN_VARIABLE.matcher(sText);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String sValue = null;
            for (int i = 0; sValue == null && i < m_lProviders.size(); i++) {
                sValue = m_lProviders.get(i).substitute(this, matcher.group(1), matcher.group(2));
            }
            if (sValue == null) {
                throw new AbstractVariableSubstitution.VariableSubstitutionException("Variable " + matcher.group() + " cannot be substituted."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(sValue));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
