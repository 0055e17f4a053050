package com.elvero.g1net.base.common.DataObjects;

/**
 * Constant names are case-sensitive, so string lookups must match these exact spellings.
 */
public enum ComponentType$Type {
    none,
    dashboard,
    container,
    LearningPath,
    chat,
}
