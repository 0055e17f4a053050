/*
 * Checked exception that only carries a message; base for networking errors.
 */
package com.elvero.g1net.base.networking.exceptions;

public class MobiException extends Exception
{
    public MobiException(String message)
    {
        super(message);
    }
}
