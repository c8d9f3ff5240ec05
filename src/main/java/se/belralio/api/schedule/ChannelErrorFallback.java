/*
 * Turns any error from the channel request into an empty FullProgramList, so subscribers get an
 * empty result instead of an error.
 */
package se.belralio.api.schedule;

import rx.functions.Func1;

final class ChannelErrorFallback implements Func1<Throwable, FullProgramList> {

    public static final ChannelErrorFallback INSTANCE = new ChannelErrorFallback();

    @Override
    public final FullProgramList call( Throwable it ) {
        return new FullProgramList();
    }
}
