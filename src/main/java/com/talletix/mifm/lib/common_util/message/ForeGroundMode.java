/*
 * Holds two process-wide flags, foreground state (initially false) and auto-start (initially
 * true), in one lazily created instance reached through getInstance.
 */
package com.talletix.mifm.lib.common_util.message;

public class ForeGroundMode {

    private Boolean isForeground=false;
    private  Boolean autoStart = true;

    /**
     * The holder class loads only on the first getInstance call, and Java class initialization
     * then creates the instance exactly once.
     */
    private static class Inner {
        private static final ForeGroundMode foreGroundMode = new ForeGroundMode();
    }
    public static ForeGroundMode getInstance(){
        return ForeGroundMode.Inner.foreGroundMode;
    }



    public Boolean getIsForeground() {
        return isForeground;
    }

    public void setIsForeground(Boolean  isForeground) {
        this.isForeground = isForeground;
    }

    public Boolean getAutoStart() {
        return autoStart;
    }

    public void setAutoStart(Boolean  autoStart) {
        this.autoStart = autoStart;
    }
}
