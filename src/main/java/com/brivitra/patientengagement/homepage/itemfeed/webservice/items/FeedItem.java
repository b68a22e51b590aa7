package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An item of the home page feed as the server sends it; read as the item class its type names.
 */
@JsonAdapter(FeedItem.TypeFactory.class)
public class FeedItem extends AbstractFeedItem {
    /** The type of a result group item. */
    public static final String TYPE_RESULT_GROUP = "ResultGroup";

    @SerializedName("Type")
    private String type;
    @SerializedName("TitleDisplayText")
    private String titleDisplayText;
    @SerializedName("PrimaryAction")
    private Action primaryAction;

    public String getTitleDisplayText() {
        return titleDisplayText;
    }

    /** @return the action a tap on the item opens, or null */
    public Action getPrimaryAction() {
        return primaryAction;
    }

    /** Reads a feed item as the class of its type: {@link ResultGroupFeedItem} for a result group. */
    static class TypeFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            TypeAdapter<FeedItem> item = gson.getDelegateAdapter(this, TypeToken.get(FeedItem.class));
            TypeAdapter<ResultGroupFeedItem> resultGroup = gson.getDelegateAdapter(this, TypeToken.get(ResultGroupFeedItem.class));
            TypeAdapter<JsonElement> json = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<FeedItem>() {
                @Override
                public void write(JsonWriter out, FeedItem value) throws IOException {
                    if (value instanceof ResultGroupFeedItem) {
                        resultGroup.write(out, (ResultGroupFeedItem) value);
                    } else {
                        item.write(out, value);
                    }
                }

                @Override
                public FeedItem read(JsonReader in) throws IOException {
                    JsonElement element = json.read(in);
                    if (element.isJsonObject() && element.getAsJsonObject().has("Type")
                            && TYPE_RESULT_GROUP.equalsIgnoreCase(element.getAsJsonObject().get("Type").getAsString())) {
                        return resultGroup.fromJsonTree(element);
                    }
                    return item.fromJsonTree(element);
                }
            }.nullSafe();
        }
    }
}
