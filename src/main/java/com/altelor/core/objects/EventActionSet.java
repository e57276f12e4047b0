/*
 * Picks a primary action for an event and keeps a copy of the actions sorted by a fixed priority.
 * The primary is chosen before sorting, so any choice made by position uses the caller's order.
 */
package com.altelor.core.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EventActionSet  {

    /**
     * A lower value sorts first: mp3search 0, share 1, thumbsup 3, thumbsdown 4, and any other
     * type 99.
     */
    private final static Map<String, Integer> actionPriorityMap;
    static {
        Map<String, Integer> priority = new HashMap<>();
        priority.put("thumbsdown", 4);
        priority.put("thumbsup", 3);
        priority.put("share", 1);
        priority.put("mp3search", 0);
        actionPriorityMap = Collections.unmodifiableMap(priority);
    }


    public EventAction primary = null;
    public ArrayList<EventAction> secondary = null;

    public EventActionSet(NextRadioEventInfo event, ArrayList<EventAction> actions) {
        // A null actions list leaves primary and secondary both null.
        if (actions != null) {
            this.secondary = new ArrayList<>(actions);
            this.setPrimary(event);
            Collections.sort(secondary, new compareByPriority());
        }
    }

    /**
     * Preference order: the event's primaryAction type, then an mp3search or share action for item
     * type 1, then the first action of any other type, then share; if none match, primary stays
     * null.
     */
    private void setPrimary(NextRadioEventInfo event) {

        for (EventAction action: secondary) {
            if (action.getType().equals(event.primaryAction)) {
                this.primary = action;
                return;
            }
        }
        // item type 1: song
        if (event.itemType == 1) {
            EventAction mp3Action = null;
            for (EventAction action: secondary) {
                // && binds tighter than ||, so every mp3search overwrites, and a share is taken
                // only while nothing is picked. [share, mp3search] yields mp3search, and
                // [mp3search, share] also yields mp3search.
                if (action.getType().equals("mp3search") || action.getType().equals("share") && mp3Action == null) {
                    mp3Action = action;
                }
            }
            if (mp3Action != null) {
                this.primary = mp3Action;
                return;
            }
        }
        // mp3search counts as non-standard here, so it can still win for items that are not songs.
        this.primary = findNonStandardAction();
        if (this.primary != null) {
            return;
        }
        // Reaching this loop means every action is a thumbs action or share.
        for (EventAction action: secondary) {
            if (action.getType().equals("share")) {
                this.primary = action;
                return;
            }
        }
    }

    private EventAction findNonStandardAction() {
        for (EventAction action: secondary) {
            String actionType = action.getType();
            if (actionType.equals("thumbsdown") || actionType.equals("thumbsup") || actionType.equals("share")) {
                continue;
            }
            else {
                return action;
            }
        }
        return null;
    }

    private class compareByPriority implements Comparator<EventAction> {
        @Override
        public int compare(EventAction lhs, EventAction rhs) {

            // Priorities stay within 0..99, so the difference cannot overflow. Collections.sort is
            // stable, so equal priorities keep the input order.
            return actionPriority(lhs.getType()) - actionPriority(rhs.getType());
        }

        private int actionPriority(String type) {
            if (!actionPriorityMap.containsKey(type)) return 99;
            else return actionPriorityMap.get(type);
        }
    }

}
