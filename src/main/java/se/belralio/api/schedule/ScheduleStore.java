/*
 * Serves program schedules as RxJava observables that fetch on the IO scheduler, deliver on the
 * Android main thread, keep only the first response and turn any request error into an empty list.
 * Channel and category queries pass their results straight through. The top list also copies each
 * response into a cached list and starts with that cache, so a subscriber first sees the last top
 * list loaded, empty before any, then the fresh one. Category and top-list queries send the user's
 * channel ids joined with commas, taken from a ChannelStore resolved on first use.
 */
package se.belralio.api.schedule;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collection;

import se.belralio.ChannelStore;
import se.valreria.core.AppHolder;
import se.valreria.model.FullProgram;

public final class ScheduleStore extends AppHolder {

    private final String name;

    /**
     * Cache of the last top list received; getTopList emits it first and refills it in place when
     * a response arrives.
     */
    private final ArrayList<FullProgram> topList;

    private final kotlin.Lazy channelStoreLazy;

    private final BehaviorSubject<ArrayList<FullProgram>> programsSubject;

    public final Observable<ArrayList<FullProgram>> getChannelPrograms(int channelId, String date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        // Order matters: take(1) ends the request after its first response, and onErrorReturn sits
        // before map, so an error becomes an empty FullProgramList that map unwraps into an empty
        // list.
        Observable programs = this.getApp().getApi().getEpgList(date, channelId)
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .take( 1 )
                .onErrorReturn( (Func1) ChannelErrorFallback.INSTANCE )
                .map( (Func1) ChannelPrograms.INSTANCE );
        Intrinsics.checkExpressionValueIsNotNull(programs, "app.api.getChannelProgra…     .map { it.programs }");

        return programs;
    }

    public final Observable<ArrayList<FullProgram>> getTopList(String date, boolean forceRefresh) {
        String  refreshKey;

        Intrinsics.checkParameterIsNotNull(date, "date");
        // A forced refresh sends a new random value each time, so no two forced requests carry the
        // same key; otherwise the fixed "noforce" is sent.
        if(forceRefresh) {
            refreshKey = String.valueOf( Math.random() );
        } else {
            refreshKey = "noforce";
        }

        // Because the fallback sits before map, a failed top-list request also clears topList and
        // emits an empty list. startWith emits the cache list object itself, so that list changes
        // when map refills it.
        Observable topListPrograms = this.getApp().getApi().getCategoryEpgList(date, this.getChannelStore().joinMyChannelIds(",")
        , refreshKey)
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .take( 1 )
                .onErrorReturn( (Func1) TopListErrorFallback.INSTANCE )
                .map( (Func1) (new Func1<FullProgramList, ArrayList<FullProgram>>() {

            @Override
            public final ArrayList<FullProgram> call( FullProgramList it ) {
                // Cleared and refilled rather than replaced, so every holder of the topList
                // reference sees the new programs.
                ScheduleStore.this.topList.clear();
                ScheduleStore.this.topList.addAll( (Collection) it.getPrograms());
                return it.getPrograms();
            }
        }))
                .startWith( (Object) this.topList );


        Intrinsics.checkExpressionValueIsNotNull(topListPrograms, "app.api.toplist( date, c…startWith( topListCache )");
        return (Observable)topListPrograms;
    }

    public final Observable<ArrayList<FullProgram>> getCategoryPrograms( int category, String date ) {

        Intrinsics.checkParameterIsNotNull(date, "date");

        Observable categoryPrograms = this.getApp().getApi().getCategoryEpgById(date, this.getChannelStore().joinMyChannelIds( "," ), category )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .take( 1 )
                .onErrorReturn( (Func1) CategoryErrorFallback.INSTANCE )
                .map( (Func1) CategoryPrograms.INSTANCE );

        Intrinsics.checkExpressionValueIsNotNull(categoryPrograms, "app.api.getCategoryProgr…     .map { it.programs }");
        return (Observable)categoryPrograms;
    }

    public ScheduleStore() {
        super();
        this.name = "ScheduleStore";
        // Looks up ChannelStore through getApp each time a() is called, not when the provider is
        // built.
        final class ChannelStoreProvider extends Lambda implements kotlin.jvm.functions.Function0 {

            public final ChannelStore resolveStore() {
                return (ChannelStore)ScheduleStore.this.getApp().getService(ChannelStore.class);
            }

            @Override
            public Object invoke() {
                return this.resolveStore();
            }
            ChannelStoreProvider() {
                super(0 );
            }
        }

        // lazy runs the provider once, on the first getChannelStore call, and returns the stored
        // ChannelStore after that, so the service lookup waits until a category or top-list
        // request needs it.
        this.channelStoreLazy = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0)(new ChannelStoreProvider()));
        this.programsSubject = BehaviorSubject.create(new ArrayList());
        this.topList = new ArrayList();
    }


    public static enum UpdateState {
        UPDATED;

        private UpdateState() {
        }
    }

    private final ChannelStore getChannelStore() {
        return (ChannelStore)this.channelStoreLazy.getValue();
    }

    /**
     * Static read access to another instance's private topList; it hands out the live cache, not a
     * copy.
     */
    public static final ArrayList access$getTopList$p(ScheduleStore $receiver) {
        return $receiver.topList;
    }

}
