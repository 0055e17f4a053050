package com.elvero.g1net.base.common.DataObjects;

import com.elvero.g1net.base.common.Availablity;

/**
 * an object that hold the data of each unit.
 */
public class Dataunit extends BaseDataObject {

    /*
        create new object - unit data. can be LessonGroup/Lesson
        @id - the id of the object
        @name - the name of the object
        @state - can be Available/Unavailable/Completed
        @index - the position of the unit
     */
    public Dataunit(String id, String name, Availablity.State state, int index) {
        // Units carry no icon. The index is set afterwards because the base constructor does not
        // take it.
        super(id, name, null, state);
        this.setIndex(index);
    }
}
