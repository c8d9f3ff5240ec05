package se.belralio.api.schedule;

import g.c.e_2;

final class CategoryErrorFallback<T, R> implements e_2<Throwable, FullProgramList> {

    /**
     * Any error, whatever its type, becomes an empty FullProgramList.
     */
    public static final CategoryErrorFallback INSTANCE = new CategoryErrorFallback();

    @Override
    public final FullProgramList a( Throwable it ) {
        return new FullProgramList();
    }
}
