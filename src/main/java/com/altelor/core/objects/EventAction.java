package com.altelor.core.objects;

/**
 * Something the listener can do with an event (share, mp3search, thumbsup, call, ...).
 * Each kind of action subclasses this and does its work in start.
 */
public abstract class EventAction {
    protected String type;
    protected String actionDescription;

    public EventAction(String type, String actionDescription) {
        this.type = type;
        this.actionDescription = actionDescription;
    }

    public String getType() {
        return type;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    /**
     * @param sourceId where the action was started from (ReportingTracker.SOURCE_*)
     */
    public abstract void start(int sourceId);
}
