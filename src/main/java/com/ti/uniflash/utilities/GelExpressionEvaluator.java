package com.ti.uniflash.utilities;

import com.ti.debug.engine.IDspTask;

public class GelExpressionEvaluator
{	
	/**
	 * Launches a GEL expression to the CCE framework for evaluation (by placing an evaluation request).
	 * 
	 * Be warned, if you enter a GEL function that does not exist, tends to sit around for 5 seconds,
	 * before returning with a failed to evaluate exception.
	 * 
	 * @param task The IDspTask on which we are evaluating an expression.
	 * @param gelExpression The actual GEL expression to evaluate (as a String);
	 * @param cancelOnRun A boolean indicating whether the below GEL expression should be evaluated only 
	 * if platform is NOT running (semantic of boolean value "true") or independent of the platform 
	 * running or not (semantic of boolean value "false").
	 * @throws Exception
	 */
	public static void Evaluate(IDspTask task, String gelExpression, boolean cancelOnRun) throws Exception
	{
		ExprEvalListener exprEvalListener = new ExprEvalListener();
		task.getExpressionEvaluator().requestEvaluation(gelExpression, exprEvalListener, cancelOnRun);
		exprEvalListener.waitUntil(); 
	}
}
