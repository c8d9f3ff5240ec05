/*
 * Maps schedule JSON objects onto Program and FullProgram models. ProgramJsonParser reads the
 * required fields, scales second timestamps to milliseconds, fills absent optional fields with
 * empty strings or zeros, and reads season and episode numbers only for entries with a non-empty
 * body. parseFullProgram runs parseProgram on the same object and pairs the result with a Channel
 * built from cid and channel. The parser holds no fields, so the one static instance can be
 * shared. As a Gson JsonDeserializer, deserialize hands its three arguments straight to parseList.
 */
package se.belralio.api.json2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import se.valreria.app.channel.Channel;
import se.valreria.model.FullProgram;
import se.valreria.model.Program;

public final class ProgramDeserializer implements JsonDeserializer {

    /**
     * Shared parser instance; the null fills the constructor's marker argument, which is ignored.
     */
    public static final ProgramJsonParser parser = new ProgramJsonParser( null );

    public static final class ProgramJsonParser {
        private ProgramJsonParser() { }

        /**
         * Public constructor that ignores its marker and delegates to the private one.
         */
        public ProgramJsonParser( DefaultConstructorMarker marker ) {
            this();
        }

        public final Program parseProgram( JsonObject json ) {
            Intrinsics.checkParameterIsNotNull( json, "json" );

            // pid, title, ts_start, ts_end and category are required: JsonObject.get returns null
            // for an absent key, so the getAs call that follows throws NullPointerException.
            int   pid      = json.get( "pid" ).getAsInt();
            String  title    = json.get( "title" ).getAsString();
            // Source times are in seconds; multiplying as long gives milliseconds, e.g. a ts_start
            // of 1500 becomes 1500000.
            long start    = json.get( "ts_start" ).getAsLong() * 1000;
            long stop     = json.get( "ts_end" ).getAsLong() * 1000;
            String  category = json.get( "category" ).getAsString();

            String  desc     = "";
            if( json.has( "desc" ) ) {
                desc = json.get( "desc" ).getAsString();
            }
            String  imdb     = "";
            // imdb is read only when it is a primitive, so a JSON null, array or object under imdb
            // leaves the empty string.
            if( json.has( "imdb" ) && json.get( "imdb" ).isJsonPrimitive() ) {
                imdb = json.get( "imdb" ).getAsString();
            }

            int     count    = 0;
            if( json.has( "count" ) ) {
                count = json.get( "count" ).getAsInt();
            }

            float   rating   = 0F;
            if( json.has( "rating" ) ) {
                rating = json.get( "rating" ).getAsFloat();
            }

            // Detect series
            String  body     = "";
            if( json.has( "body" ) ) {
                body = json.get( "body" ).getAsString();
            }

            // A non-empty body marks a series: only then are season, episode and episodes read,
            // each defaulting to 0; otherwise all three are passed as 0 even when the JSON has
            // them.
            if( !body.isEmpty() ){
                int     season   = 0;
                int     episode  = 0;
                int     episodes = 0;

                if( json.has( "season" ) ) {
                    season = json.get( "season" ).getAsInt();
                }

                if( json.has( "episode" ) ) {
                    episode = json.get( "episode" ).getAsInt();
                }

                if( json.has( "episodes" ) ) {
                    episodes = json.get( "episodes" ).getAsInt();
                }

                return new Program( pid, title, desc, start, stop, category, body, imdb, season, episode, episodes, 0, count, rating );
            }

            return new Program( pid, title, desc, start, stop, category, body, imdb, 0, 0, 0, 0, count, rating );
        }

        public final FullProgram parseFullProgram( JsonObject json ) {
            Intrinsics.checkParameterIsNotNull( json, "json" );

            Program program = this.parseProgram( json );
            int     cid     = json.get( "cid" ).getAsInt();
            String  channel = json.get( "channel" ).getAsString();
            Channel ch      = new Channel( cid, channel );

            return new FullProgram( ch, program );
        }
    }

    public ArrayList<Program> parseList(JsonElement json,
                                              Type typeOfT,
                                              JsonDeserializationContext context)
            throws JsonParseException {

        Intrinsics.checkParameterIsNotNull( json, "json" );
        Intrinsics.checkParameterIsNotNull( typeOfT, "typeOfT" );
        Intrinsics.checkParameterIsNotNull( context, "context" );

        ArrayList<Program> list = new ArrayList<>();

        return list;
    }

    @Override
    public Object deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {
        return this.parseList(json, typeOfT, context);
    }
}
