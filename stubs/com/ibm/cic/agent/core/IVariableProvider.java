/*
 * Stand-in for Installation Manager's variable provider type (com.ibm.cic.agent.core.IVariableProvider):
 * it gives the value of ${name:arg}, or null when it does not know the variable.
 */
package com.ibm.cic.agent.core;

public interface IVariableProvider {

    String substitute(SubstitutionOperation operation, String variableName, String variableArg);
}
