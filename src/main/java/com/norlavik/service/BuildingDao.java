package com.norlavik.service;

import com.norlavik.library.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.model.FloorMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the building descriptor the backend sends:
 * <pre>
 * { "id": long, "name": String, "proximityOnly": boolean,
 *   "floors": [ { "id": long, "level": int, "name": String, "mmWidth": int, "mmHeight": int,
 *                 "mmPerPixel": double, "maxTileSize": int }, ... ] }
 * </pre>
 */
public class BuildingDao {

    /**
     * Proximity-only buildings are located by the nearest beacon alone; missing means false.
     */
    public static boolean isProximityOnly(JSONObject descriptor) {
        return descriptor.optBoolean("proximityOnly", false);
    }

    public static Building readBuilding(JSONObject descriptor) throws JSONException {
        Map<Integer, Floor> floors = new HashMap<Integer, Floor>();
        JSONArray array = descriptor.getJSONArray("floors");
        for (int i = 0; i < array.length(); i++) {
            JSONObject f = array.getJSONObject(i);
            int mmWidth = f.getInt("mmWidth");
            int mmHeight = f.getInt("mmHeight");
            double mmPerPixel = f.getDouble("mmPerPixel");
            FloorMap map = new FloorMap(mmPerPixel, (int) Math.ceil(mmWidth / mmPerPixel),
                    (int) Math.ceil(mmHeight / mmPerPixel), f.getInt("maxTileSize"));
            Floor floor = new Floor(f.getLong("id"), f.getInt("level"), f.optString("name", null),
                    mmWidth, mmHeight, map);
            floors.put(floor.getLevel(), floor);
        }
        return new Building(descriptor.getLong("id"), descriptor.optString("name", null), floors);
    }
}
