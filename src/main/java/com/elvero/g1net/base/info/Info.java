package com.elvero.g1net.base.info;

import com.elvero.g1net.base.common.Availablity;
import com.elvero.g1net.base.common.DataObjects.Dataunit;

/**
 * A lesson of type "page": an HTML page kept on the app's server, shown by InfoContent.
 */
public class Info extends Dataunit {

    /**
     * The version the lesson was opened with; deep-linked pages pass 0.
     */
    protected int mVersion;

    public Info(String id, String name, Availablity.State state, int version) {
        // A page is a single unit, so it sits at index 0.
        super(id, name, state, 0);
        this.mVersion = version;
    }
}
