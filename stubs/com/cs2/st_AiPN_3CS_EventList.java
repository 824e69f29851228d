// Stand-in for the native AiPN 3CS library's event list record (com.cs2). Not the vendor library.
package com.cs2;

import java.util.ArrayList;
import java.util.List;

public class st_AiPN_3CS_EventList {
    final List<st_AiPN_3CS_Event> events = new ArrayList<>();

    public int getNumEvents() {
        return events.size();
    }

    public st_AiPN_3CS_Event getEvent(int i) {
        return events.get(i);
    }
}
