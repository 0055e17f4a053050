/*
 * Nested Type enum lists five component kinds, with none at ordinal 0.
 */
package com.elvero.g1net.base.common.DataObjects;

public class ComponentType {

    public enum Type {
        none,
        dashboard,
        container,
        LearningPath,
        chat,
    }
}
