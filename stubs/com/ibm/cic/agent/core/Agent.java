/*
 * Stand-in for IBM Installation Manager's agent (com.ibm.cic.agent.core.Agent), as the offering
 * applicability check adapts the evaluation context to it.
 */
package com.ibm.cic.agent.core;

public class Agent {

    private final boolean m_fCheckingPrerequisites;

    public Agent(boolean fCheckingPrerequisites) {
        m_fCheckingPrerequisites = fCheckingPrerequisites;
    }

    /** Whether the agent is only checking the prerequisites of the offerings. */
    public boolean isCheckingPrerequisites() {
        return m_fCheckingPrerequisites;
    }
}
