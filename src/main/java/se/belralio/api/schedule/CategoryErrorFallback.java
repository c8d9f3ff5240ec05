/*
 * Turns any error from the category request into an empty FullProgramList, so subscribers get an
 * empty result instead of an error.
 */
package se.belralio.api.schedule;

import rx.functions.Func1;

final class CategoryErrorFallback implements Func1<Throwable, FullProgramList> {

    public static final CategoryErrorFallback INSTANCE = new CategoryErrorFallback();

    @Override
    public final FullProgramList call( Throwable it ) {
        return new FullProgramList();
    }
}
