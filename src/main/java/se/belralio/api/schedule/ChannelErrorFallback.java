package se.belralio.api.schedule;

import g.c.e_2;

final class ChannelErrorFallback<T, R> implements e_2<Throwable, FullProgramList> {

    /**
     * Any error, whatever its type, becomes an empty FullProgramList.
     */
    public static final ChannelErrorFallback INSTANCE = new ChannelErrorFallback();

    @Override
    public final FullProgramList a( Throwable it ) {
        return new FullProgramList();
    }
}
