/*
 * Holds a label string and an enabled flag, starting empty and false; only the flag has a getter.
 */
package com.mellevo.wonderpublish.utils;

public class LabelState {
    String label = "";
    boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
