// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * One part of a message. Its JSON holds "type" as the kind's name; a field declared as TIMElem is read back
 * as the class that name stands for.
 */
@JsonAdapter(TIMElem.Json.class)
public abstract class TIMElem {
    protected TIMElemType type;

    protected TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    /** Called by the server when the message holding this elem is sent. */
    protected void onSend() {
    }

    static class Json implements JsonSerializer<TIMElem>, JsonDeserializer<TIMElem> {
        @Override
        public JsonElement serialize(TIMElem src, Type t, JsonSerializationContext ctx) {
            return ctx.serialize(src, src.getClass());
        }

        @Override
        public TIMElem deserialize(JsonElement json, Type t, JsonDeserializationContext ctx) {
            TIMElemType kind = TIMElemType.valueOf(json.getAsJsonObject().get("type").getAsString());
            return ctx.deserialize(json, kind.elemClass);
        }
    }
}
