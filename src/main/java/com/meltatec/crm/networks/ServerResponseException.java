/*
 * Unchecked exception that carries only a message, so Rx chains and lambdas can throw it without
 * declaring it.
 */
package com.meltatec.crm.networks;

/**
 * The backend answered, but with an error code.
 */
public class ServerResponseException extends RuntimeException {

    public ServerResponseException(String message) {
        super(message);
    }
}
