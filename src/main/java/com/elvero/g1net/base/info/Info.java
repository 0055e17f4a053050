package com.elvero.g1net.base.info;

import com.elvero.g1net.base.common.Availablity;
import com.elvero.g1net.base.common.DataObjects.Dataunit;

/**
 * A lesson of type "page": an HTML page kept on the app's server, shown by InfoContent.
 */
public class Info extends Dataunit {

    /**
     * The version is not kept: InfoContent always asks the server for the current page.
     */
    public Info(String id, String name, Availablity.State state, int version) {
        // A page is a single unit, so it sits at index 0.
        super(id, name, state, 0);
    }
}
