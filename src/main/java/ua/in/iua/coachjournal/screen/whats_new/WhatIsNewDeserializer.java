/*
 * Turns one JSON object with version, date and description fields into a WhatIsNewItem; Gson calls
 * it for each list element once it is registered in WhatIsNewInteractor.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class WhatIsNewDeserializer implements JsonDeserializer<WhatIsNewItem> {

    @Override
    public WhatIsNewItem deserialize(final JsonElement json,
                                     final Type typeOfT,
                                     final JsonDeserializationContext context) throws JsonParseException {
        WhatIsNewItem item = new WhatIsNewItem();

        JsonObject object = json.getAsJsonObject();

        // Values are read with getAsString, so a number given for version or date is taken as its
        // text.
        item.setVersion(object.get("version").getAsString());
        item.setDate(object.get("date").getAsString());
        JsonArray description = object.get("description").getAsJsonArray();
        List<String> strings = new ArrayList<>();
        for (JsonElement obj : description) {
            strings.add(obj.getAsString());
        }
        // Description lines are joined with newlines, so ["Fix A", "Add B"] becomes "Fix A\nAdd
        // B"; an empty array gives an empty string.
        item.setDescription(TextUtils.join("\n", strings));

        return item;
    }
}
