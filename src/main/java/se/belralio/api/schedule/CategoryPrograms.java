/*
 * Unwraps a FullProgramList into its programs, returning the held ArrayList itself, so changes to
 * one show in the other.
 */
package se.belralio.api.schedule;

import rx.functions.Func1;

import java.util.ArrayList;

import se.valreria.model.FullProgram;

final class CategoryPrograms implements Func1<FullProgramList, ArrayList<FullProgram>> {

    public static final CategoryPrograms INSTANCE = new CategoryPrograms();

    @Override
    public final ArrayList<FullProgram> call( FullProgramList it ) {
        return it.getPrograms();
    }
}
