package com.cyleno.adevents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event of one type for one slot ad source on one local day (yyyy-MM-dd). It is kept
 * in the DbAdapter as the JSON from serialize().
 */
public class AdEvent {
    private static final String TAG = AdEvent.class.getSimpleName();
    private static final String KEY_TYPE = "type";
    private static final String KEY_SLOT_AD_SOURCE_ID = "slotAdSourceId";
    private static final String KEY_DAY_DATE = "dayDate";

    private final AdEventType type;
    private final String slotAdSourceId;
    private final String dayDate;

    public AdEvent(AdEventType type, String slotAdSourceId, String dayDate) {
        this.type = type;
        this.slotAdSourceId = slotAdSourceId;
        this.dayDate = dayDate;
    }

    public AdEventType getType() {
        return type;
    }

    public String getSlotAdSourceId() {
        return slotAdSourceId;
    }

    public String getDayDate() {
        return dayDate;
    }

    public String serialize() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_TYPE, type.name());
        json.put(KEY_SLOT_AD_SOURCE_ID, slotAdSourceId);
        json.put(KEY_DAY_DATE, dayDate);
        return json.toString();
    }

    /** The way back from serialize(). */
    public static AdEvent deserialize(String serialized) throws JSONException {
        JSONObject json = new JSONObject(serialized);
        return new AdEvent(AdEventType.valueOf(json.getString(KEY_TYPE)),
                json.getString(KEY_SLOT_AD_SOURCE_ID), json.getString(KEY_DAY_DATE));
    }
}
