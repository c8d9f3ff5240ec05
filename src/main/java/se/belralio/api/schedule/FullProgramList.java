/*
 * Holds a list of FullProgram entries that starts empty; getPrograms returns the live list, not a
 * copy.
 */
package se.belralio.api.schedule;

import java.util.ArrayList;

import se.valreria.model.FullProgram;

public final class FullProgramList {
    private final ArrayList<FullProgram> programs = new ArrayList();

    public final ArrayList<FullProgram> getPrograms() {
        return this.programs;
    }
}
