/*
 * Fixed-message MobiException; ParseLoginResponse throws it on response code 426.
 */
package com.elvero.g1net.base.networking.exceptions;

public class UpdateRequiredException extends MobiException
{
    public UpdateRequiredException()
    {
        super("You must update the app to contine");
    }

}
