package com.evrotia.go.backup.pro.mms.telephony;

/**
 * Invalid Header Value Exception class.
 * 
 */

public class InvalidHeaderValueException extends MmsException {
    /**
     * Being a subtype of MmsException, it is caught by any MmsException catch block.
     */
    public InvalidHeaderValueException() {
        super();
    }

    /**
     * Instantiates a new invalid header value exception.
     * 
     * @param message the message
     */
    public InvalidHeaderValueException(String message) {
        super(message);
    }
}
