/* Stand-in for the vendor's debug server (TI CCS DebugServer API), written from UniFlash's callers only. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

/** GEL expressions; an expression the core can not evaluate is never answered. */
public interface IExpressionEvaluator {
	void requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> done, boolean cancelOnRun);
}
