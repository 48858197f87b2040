/*
 * Checked exception thrown by TargetOperation.runOperation; it adds no fields or constructors.
 */
package com.ti.uniflash.commands;

public class TargetOperationException extends Exception
{
    private static final long serialVersionUID = -3762870364561226218L;
    
}
