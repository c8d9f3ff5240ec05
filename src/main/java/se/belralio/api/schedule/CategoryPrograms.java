package se.belralio.api.schedule;

import g.c.e_2;

import java.util.ArrayList;

import se.valreria.model.FullProgram;

final class CategoryPrograms<T, R> implements e_2<FullProgramList, ArrayList<FullProgram>> {

    public static final CategoryPrograms INSTANCE = new CategoryPrograms();

    /**
     * Unwraps the response to its program list, the same instance, not a copy.
     */
    @Override
    public final ArrayList<FullProgram> a( FullProgramList it ) {
        return it.getPrograms();
    }
}
