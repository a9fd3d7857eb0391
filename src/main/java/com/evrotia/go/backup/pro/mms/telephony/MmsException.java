package com.evrotia.go.backup.pro.mms.telephony;

/**
 * Base Class for Mms Exception.
 * 
 */
public class MmsException extends Exception {

    /**
     * Instantiates a new mms exception.
     */
    public MmsException() {
        super();
    }

    /**
     * Instantiates a new mms exception.
     * 
     * @param message the message
     */
    public MmsException(String message) {
        super(message);
    }

	/**
	 * Given only a cause, Throwable sets the message to the cause's toString(), or null for a null
	 * cause.
	 */
	public MmsException(Throwable e) {
		super(e);
	}
	
	public MmsException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
