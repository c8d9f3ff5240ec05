package se.belralio.api.schedule;

import b.b.b.g_2;
import b.b.b.h_2;
import b.b.b.k;
import b.b.b.m;

import g.d_2;

import java.util.ArrayList;
import java.util.Collection;

import se.belralio.ChannelStore;
import se.valreria.core.AppHolder;
import se.valreria.model.FullProgram;

public final class ScheduleStore extends AppHolder {

    private final String name;

    private final ArrayList<FullProgram> topList;

    private final b.b_2 channelStoreLazy;

    private final g.i.a_2<ArrayList<FullProgram>> programsSubject;

    /**
     * Property metadata for channelStore; getChannelStore2 looks it up but returns the value held
     * by channelStoreLazy.
     */
    private static final b.c.e_2[] delegates = new b.c.e_2[]{(b.c.e_2)m.a((k)(new k(m.a(ScheduleStore.class), "channelStore", "getChannelStore()Lse/ca/stores/channel/ChannelStore;")))};

    /**
     * ChannelErrorFallback turns any request error into an empty list, so callers get no programs
     * instead of an error.
     */
    public final d_2<ArrayList<FullProgram>> getChannelPrograms(int channelId, String date) {
        g_2.b(date, "date");
        d_2 programs = this.getApp2().getApi().getChannelPrograms(date, channelId)
                .b( g.h.a_2.c() )
                .a( g.a.b.a_2.a() )
                .a( 1 )
                .e( (g.c.e_2) ChannelErrorFallback.INSTANCE )
                .d( (g.c.e_2) ChannelPrograms.INSTANCE );
        g_2.a(programs, "app.api.getChannelProgra…     .map { it.programs }");

        d_2 data = programs;
        return data;
    }

    public final d_2<ArrayList<FullProgram>> getTopList(String date, boolean forceRefresh) {
        String  refreshKey;

        g_2.b(date, "date");
        if(forceRefresh) {
            // Each forced call gets a different random key; unforced calls always send the same
            // "noforce".
            refreshKey = String.valueOf( Math.random() );
        } else {
            refreshKey = "noforce";
        }

        d_2 topListPrograms = this.getApp2().getApi().toplist(date, ChannelStore.getSelectedIds(this.getChannelStore2(), (String)null, 1, null)
        , refreshKey)
                .b( g.h.a_2.c() )
                .a( g.a.b.a_2.a() )
                .a( 1 )
                .e( (g.c.e_2) TopListErrorFallback.INSTANCE )
                .d( (g.c.e_2) (new g.c.e_2<FullProgramList, ArrayList<FullProgram>>() {

            @Override
            public final ArrayList<FullProgram> a( FullProgramList it ) {
                // The cache is replaced, not appended. Because the error fallback runs before this
                // map, a failed request also arrives here as an empty list and empties the cache.
                ScheduleStore.this.topList.clear();
                ScheduleStore.this.topList.addAll( (Collection) it.getPrograms());
                // Returns the same list instance the cache was just copied from.
                return it.getPrograms();
            }
        }))
                .c( this.topList );


        g_2.a(topListPrograms, "app.api.toplist( date, c…startWith( topListCache )");
        return (d_2)topListPrograms;
    }

    public final d_2<ArrayList<FullProgram>> getCategoryPrograms( int category, String date ) {

        g_2.b(date, "date");

        // Errors become an empty list through CategoryErrorFallback, as with channel programs.
        d_2 categoryPrograms = this.getApp2().getApi().getCategoryPrograms(date, this.getChannelStore2().joinChannelIds( "," ), category )
                .b( g.h.a_2.c() )
                .a( g.a.b.a_2.a() )
                .a( 1 )
                .e( (g.c.e_2) CategoryErrorFallback.INSTANCE )
                .d( (g.c.e_2) CategoryPrograms.INSTANCE );

        g_2.a(categoryPrograms, "app.api.getCategoryProgr…     .map { it.programs }");
        return (d_2)categoryPrograms;
    }

    public ScheduleStore() {
        super();
        this.name = "ScheduleStore";
        // Looks up ChannelStore through getApp2 each time a() is called, not when the provider is
        // built.
        final class ChannelStoreProvider extends h_2 implements b.b.a.a_2 {

            public final ChannelStore resolveStore() {
                return (ChannelStore)ScheduleStore.this.getApp2().getService(ChannelStore.class);
            }

            @Override
            public Object a() {
                return this.resolveStore();
            }
            ChannelStoreProvider() {
                super(0 );
            }
        }

        this.channelStoreLazy = b.c_2.a((b.b.a.a_2)(new ChannelStoreProvider()));
        this.programsSubject = g.i.a_2.d(new ArrayList());
        // The top-list cache starts empty until a toplist response is mapped.
        this.topList = new ArrayList();
    }


    public static enum UpdateState {
        UPDATED;

        private UpdateState() {
        }
    }

    private final ChannelStore getChannelStore2() {
        b.b_2 lazy = this.channelStoreLazy;
        b.c.e_2 property = delegates[0];
        return (ChannelStore)lazy.a();
    }

    /**
     * Hands outside code the live topList cache, not a copy.
     */
    public static final ArrayList access$getTopList$p(ScheduleStore $receiver) {
        return $receiver.topList;
    }

}
