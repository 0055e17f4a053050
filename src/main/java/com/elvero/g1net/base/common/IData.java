/*
 * Marker interface with no methods that only requires Serializable.
 */
package com.elvero.g1net.base.common;

import java.io.Serializable;

public interface IData extends Serializable {
}
