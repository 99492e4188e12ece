/*
 * Holds a conductor's numeric id and display name, set and read through plain accessors with no
 * checks.
 */
package com.dorrito.dispatch.model;

public class Conductor {
    private int intId;
    private String strConductorName;

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrConductorName() {
        return strConductorName;
    }

    public void setStrConductorName(String strConductorName) {
        this.strConductorName = strConductorName;
    }
}
