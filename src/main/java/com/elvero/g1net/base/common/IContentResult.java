package com.elvero.g1net.base.common;

import java.util.Map;

/**
 * the interface with the result of the content.
 */
public interface IContentResult extends IData {

    /**
     * As an IData, a result can be passed to IContentCallBack.onDone.
     */
    Map<String, String> getResponseParams();

    boolean isWin();
}
