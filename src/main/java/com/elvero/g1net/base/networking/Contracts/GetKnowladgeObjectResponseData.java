/*
 * Empty serializable type used as the data payload of GetObjectResponse.
 */
package com.elvero.g1net.base.networking.Contracts;

import java.io.Serializable;

public class GetKnowladgeObjectResponseData implements Serializable
{
}
