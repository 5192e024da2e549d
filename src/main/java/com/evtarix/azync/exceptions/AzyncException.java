/*
 * A checked exception that carries only a message string.
 */
package com.evtarix.azync.exceptions;

public class AzyncException extends Exception {

	private static final long serialVersionUID = 1L;
	
	
	public AzyncException(String message)
    {
        super(message);
        
    }

}
