/*
 * Contract for an operation run on one target CPU, with a text description.
 */
package com.ti.uniflash.commands;

import com.ti.debug.engine.IDspTask;

public interface TargetOperation
{
    public String runOperation ( IDspTask targetCpu ) throws TargetOperationException;
    
    public String description();
}
