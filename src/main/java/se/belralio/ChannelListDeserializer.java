/*
 * Turns a Gson JSON response into a ChannelList by reading the channel array under the top-level
 * data object and converting each element through the shared ChannelParser. Parsing failures are
 * swallowed, and whatever channels were added before the failure are returned.
 */
package se.belralio;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import se.valreria.app.channel.Channel;

public final class ChannelListDeserializer implements JsonDeserializer<ChannelList> {
  @Override public ChannelList deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {
    return parseChannels(json, typeOfT, context);
  }

  public ChannelList parseChannels(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) {
    ChannelList list = new ChannelList();
    try {
      // A missing data object leaves container null, so the next call throws and the catch returns
      // an empty list.
      JsonObject container = json.getAsJsonObject().getAsJsonObject("data");
      JsonArray channels = new JsonArray();
      // The channels key wins over channelsbypackage when both exist; with neither, the empty
      // array makes the loop a no-op.
      if(container.has("channels")) {
        channels = container.getAsJsonArray("channels");
      } else if(container.has("channelsbypackage")) {
        channels = container.getAsJsonArray("channelsbypackage");
      }

      for(int i = 0; i < channels.size() ; i++) {
        JsonObject channel = channels.get(i).getAsJsonObject();
        list.getChannels().add(parser.parseChannel(channel));
      }
    } catch(Exception e) {
      return list;
    }

    return list;
  }

  public final static ChannelParser parser = new ChannelParser();
  public static final class ChannelParser {
    private ChannelParser() {
    }

    public Channel parseChannel(JsonObject json) {
      // Falls back to cid and name when id or channel is absent; if the fallback key is missing
      // too, get returns null and the call throws, which parseChannels catches.
      int id = json.has("id") ?
          json.get("id").getAsInt(): json.get("cid").getAsInt();
      String name = json.has("channel") ?
          json.get("channel").getAsString(): json.get("name").getAsString();
      return new Channel(id, name);
    }
  }
}
