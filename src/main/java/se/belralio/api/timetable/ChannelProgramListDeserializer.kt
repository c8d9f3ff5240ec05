/*
 * Builds a ChannelProgramList for Gson from the shortlist array under data. Each entry becomes a
 * ChannelProgram from its cid, its channel name and its programs, which parsePrograms turns into
 * Program objects. A failure stops the loop, is printed, and leaves the entries already added in
 * the returned list.
 */
package se.belralio.api.timetable

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import se.belralio.api.json2.ProgramDeserializer
import se.valreria.model.ChannelProgram
import se.valreria.model.Program
import java.lang.reflect.Type

class ChannelProgramListDeserializer : JsonDeserializer<Any> {

    private fun parsePrograms(programArray: JsonArray?): ArrayList<Program> {
        val list = ArrayList<Program>()

        // getAsJsonArray gives null when an entry has no programs member; such a channel gets an
        // empty program list.
        if (programArray != null) {
            var i = 0
            while (i <= programArray.size() - 1) {
                list.add(ProgramDeserializer.parser.parseProgram(programArray.get(i).asJsonObject))
                i++
            }
        }

        return list
    }

    fun parse(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ChannelProgramList {
        var list = ChannelProgramList()

        try {
            val o = json.asJsonObject
            var data = o.getAsJsonObject("data")

            // Without a shortlist this empty array stays, so the loop is skipped and an empty list
            // is returned.
            var channelArray = JsonArray()

            if (data.has("shortlist")) {
                channelArray = data.getAsJsonArray("shortlist")
            }

            var i = 0

            while (i <= channelArray.size() - 1) {
                var item = channelArray.get(i).asJsonObject
                // A missing cid or channel member makes get return null, and the call on it throws
                // into the catch below.
                list.programs.add(ChannelProgram(
                    item.get("cid").asInt,
                    item.get("channel").asString,
                    parsePrograms(item.getAsJsonArray("programs"))
                ))
                i++
            }

        } catch(e: Exception) {
            e.printStackTrace()
        }

        return list
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any? {
        return parse(json, typeOfT, context)
    }
}
