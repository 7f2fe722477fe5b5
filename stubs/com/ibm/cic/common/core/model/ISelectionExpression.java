/*
 * Stand-in for Installation Manager's selection expression (com.ibm.cic.common.core.model.ISelectionExpression),
 * the type of an offering's applicability check, and the context it is evaluated in.
 */
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

public interface ISelectionExpression {

    /** The context an expression is evaluated in; Installation Manager's is adaptable to the offering and the agent. */
    interface EvaluationContext {
    }

    IStatus evaluate(EvaluationContext context);
}
