/*
 * Holds a list of ChannelProgram entries that starts empty; getPrograms returns the live list, not
 * a copy.
 */
package se.belralio.api.timetable;

import java.util.ArrayList;

import se.valreria.model.ChannelProgram;

public final class ChannelProgramList {
    private final ArrayList<ChannelProgram> programs = new ArrayList();

    public final ArrayList<ChannelProgram> getPrograms() {
        return this.programs;
    }
}
