/*
 * Turns a type string into a role: only "manager" gives manager; null or any other value stays
 * employee.
 */
package com.elvero.g1net.base.common.DataObjects;

public class UserType {

    public enum Type {
        none,
        manager,
        employee
    }

    private Type mUserType = Type.employee;

    public UserType(String type) {

        if (type != null && type.equals("manager")) {
            mUserType = Type.manager;
        }
    }
}
