/*
 * A channel together with its list of programs.
 */
package se.valreria.model;

import java.util.ArrayList;

import se.valreria.app.channel.Channel;

public class ChannelProgram extends Channel {

    private final ArrayList<Program> programs;

    public ChannelProgram(int id, String name, ArrayList<Program> programs) {
        super(id, name);
        this.programs = programs;
    }

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the Channel parts are equal and the program lists hold equal programs in the
        // same order. Anything that is not a ChannelProgram gives false through the caught cast.
        try {
            ChannelProgram other = (ChannelProgram) o;
            return super.equals(o) && programs.equals(other.programs);
        } catch (ClassCastException ex) {
            return false;
        }
    }
}
