/*
 * Turns a program-list JSON response into a FullProgramList for Gson. deserialize hands the tree
 * to parse, which reads the data object and takes one of two shapes: a categorylist of full
 * programs, or a list whose first channel entry holds the programs. Any exception stops parsing,
 * and the list built up to that point is still returned.
 */
package se.belralio.api.schedule

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import se.belralio.ChannelListDeserializer
import se.belralio.api.json2.ProgramDeserializer
import se.valreria.model.FullProgram
import java.lang.reflect.Type

class ProgramListDeserializer : JsonDeserializer<Any> {

    fun parse(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FullProgramList {
        var list = FullProgramList()

        try {
            val o = json.asJsonObject
            var data = o.getAsJsonObject("data")

            if (data.has("categorylist")) {
                var programArray = data.getAsJsonArray("categorylist")

                var i = 0
                // For an empty array size() - 1 is -1, so the loop does not run; the bound works
                // like i < size().
                while (i <= programArray.size() - 1) {
                    list.programs.add(ProgramDeserializer.parser.parseFullProgram(programArray.get(i).asJsonObject))
                    i++
                }

            } else if (data.has("list")) {
                // Every program belongs to the channel of the first list entry
                var channelArray = data.getAsJsonArray("list")
                // An empty list array makes get(0) throw, and the catch then returns an empty
                // result.
                var programArray = channelArray.get(0).asJsonObject.getAsJsonArray("programs")

                var i = 0
                while (i <= programArray.size() - 1) {
                    // The same first entry is parsed again on each pass, once for each program.
                    val channel = ChannelListDeserializer.parser.parseChannel(channelArray.get(0).asJsonObject)
                    val program = ProgramDeserializer.parser.parseProgram(programArray.get(i).asJsonObject)
                    list.programs.add(FullProgram(channel, program))
                    i++
                }

            }

        } catch(e : Exception) {
            // Programs added before the failure stay in the returned list.
            e.printStackTrace()
        }

        return list
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any? {
        return parse(json, typeOfT, context)
    }
}
