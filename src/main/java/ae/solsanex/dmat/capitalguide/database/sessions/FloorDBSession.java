/*
 * Persists the floor plans of venues through the content provider and reads them back as
 * FloorObject instances. saveFloors turns each Floor into one row and stores its list-valued
 * geometry (perimeter, walls, doors, exits, portals) as Gson JSON text. Each read method queries
 * with VenueFloorsQuery and passes every row it uses to mapCursorToFloorObject, which parses that
 * JSON back into lists. The reads differ only in their selection and in whether they return a
 * level-ordered list, a map keyed by floor id, or the first match. Deletions remove floors by an
 * id list or by venue.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Door;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Floor;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Portal;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorDBSession extends BaseDBSession
{

    /**
     * Writes nothing for a null or empty list. Otherwise all floors go in one bulkInsert, and each
     * row is tagged with the venueId argument.
     */
    public static void saveFloors(Context context, List<Floor> floorsList, long venueId)
    {
        if (floorsList != null && floorsList.size() > 0)
            {
                List<ContentValues> values = new ArrayList<>();
                for (Floor floor : floorsList)
                    {
                        ContentValues item_values = new ContentValues();
                        Log.i("TAG", "Save floor to db with id = " + floor.getId());
                        item_values.put("floor_id", floor.getId());
                        item_values.put("floor_image_url", floor.getImage_url());
                        item_values.put("venue_id", venueId);
                        item_values.put("level", floor.getLevel());
                        item_values.put("type", floor.getType());
                        item_values.put("width", floor.getWidth());
                        item_values.put("height", floor.getHeight());
                        item_values.put("mmwidth", floor.getMmwidth());
                        item_values.put("mmheight", floor.getMmheight());
                        item_values.put("step_width", floor.getStep_width());
                        item_values.put("step_height", floor.getStep_height());
                        item_values.put("indooratlas_floorplanid", floor.getIndooratlasFloorPlanId());

                        // List fields are stored as JSON text, or as null when absent.
                        // mapCursorToFloorObject treats null and empty text alike and yields a
                        // null list, so absence survives the round trip.
                        item_values.put("perimeter", floor.getPerimeters() != null ? new Gson().toJson(floor.getPerimeters()) : null);
                        item_values.put("walls", floor.getWalls() != null ? new Gson().toJson(floor.getWalls()) : null);
                        item_values.put("doors", floor.getDoors() != null ? new Gson().toJson(floor.getDoors()) : null);
                        item_values.put("exits", floor.getExits() != null ? new Gson().toJson(floor.getExits()) : null);
                        item_values.put("portals", floor.getPortals() != null ? new Gson().toJson(floor.getPortals()) : null);

                        item_values.put("angleToNorth", floor.getAngleToNorth());
                        // The column name is spelled wallHaight here and in PROJECTION, and the
                        // two must match.
                        item_values.put("wallHaight", floor.getWallHeight());

                        values.add(item_values);
                    }
                ContentValues[] insert_values = new ContentValues[values.size()];
                values.toArray(insert_values);

                context.getContentResolver().bulkInsert(Contract.FloorsTable.contentUri, insert_values);
            }
    }


    /**
     * Returns every floor of the venue ordered by ascending level. The result is an empty list,
     * never null, when nothing matches or the cursor is null.
     */
    public static ArrayList<FloorObject> getFloorsOfVenue(Context context, String venueId)
    {
        ArrayList<FloorObject> floors = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Contract.FloorsTable.contentUri, VenueFloorsQuery.PROJECTION,
                VenueFloorsQuery.SELECTION_BY_VENUE_ID, new String[]{venueId}, VenueFloorsQuery.ORDER_BY);
        if (cursor != null)
            {
                while (cursor.moveToNext())
                    {
                        FloorObject floor = mapCursorToFloorObject(cursor);
                        floors.add(floor);
                    }
                cursor.close();
            }

        return floors;
    }

    /**
     * Runs the same query as getFloorsOfVenue but keys the result by floor id. The HashMap does
     * not keep the level order, and if two rows share a floor id the later row replaces the
     * earlier one.
     */
    public static Map<Long, FloorObject> queryFloorsOfVenue(Context context, String venueId)
    {
        Map<Long, FloorObject> floors = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(Contract.FloorsTable.contentUri, VenueFloorsQuery.PROJECTION,
                VenueFloorsQuery.SELECTION_BY_VENUE_ID, new String[]{venueId}, VenueFloorsQuery.ORDER_BY);
        if (cursor != null)
            {
                while (cursor.moveToNext())
                    {

                        FloorObject floor = mapCursorToFloorObject(cursor);
                        floors.put(floor.getFloorId(), floor);
                    }
                cursor.close();
            }

        return floors;
    }


    /**
     * Restricts the result to the venue's floors whose type column equals indooratlas, still
     * ordered by level.
     */
    public static ArrayList<FloorObject> getIndoorAtlasFloorsOfVenue(Context context, String venueId)
    {
        ArrayList<FloorObject> floors = new ArrayList<>();
        String FLOOR_TYPE_ATLAS = "indooratlas";
        Cursor cursor = context.getContentResolver().query(Contract.FloorsTable.contentUri, VenueFloorsQuery.PROJECTION,
                VenueFloorsQuery.SELECTION_BY_VENUE_AND_TYPE, new String[]{venueId, FLOOR_TYPE_ATLAS}, VenueFloorsQuery.ORDER_BY);
        if (cursor != null)
            {
                while (cursor.moveToNext())
                    {

                        FloorObject floor = mapCursorToFloorObject(cursor);
                        floors.add(floor);
                    }
                cursor.close();
            }

        return floors;
    }

    /**
     * The size columns are read as strings so that a null can become 0. For example, a stored
     * mmwidth of "1200" parses to 1200 and a null gives 0, while non-numeric text throws
     * NumberFormatException.
     */
    @NonNull
    private static FloorObject mapCursorToFloorObject(Cursor cursor)
    {
        String mmWidth = cursor.getString(VenueFloorsQuery.MMWIDTH);
        String mmHeight = cursor.getString(VenueFloorsQuery.MMHEIGHT);
        String pxWidth = cursor.getString(VenueFloorsQuery.PX_WIDTH);
        String pxHeight = cursor.getString(VenueFloorsQuery.PX_HEIGHT);
        List<List<WallModel>> fp_perimeter = null;
        String perimeters = cursor.getString(VenueFloorsQuery.PERIMETER);
        if (! TextUtils.isEmpty(perimeters))
            {
                try
                    {
                        // The perimeter is a list of wall lists, and TypeToken keeps the nested
                        // generic type for Gson. A parse error here is printed and leaves the
                        // perimeter null, while the walls, doors, exits and portals parses below
                        // have no catch, so a JsonSyntaxException from them reaches the caller.
                        fp_perimeter = new Gson().fromJson(perimeters, new TypeToken<ArrayList<List<WallModel>>>()
                                {
                                }.getType());

                    }
                catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            }

        List<WallModel> fp_walls = null;
        String walls = cursor.getString(VenueFloorsQuery.WALLS);
        if (! TextUtils.isEmpty(walls))
            fp_walls = new Gson().fromJson(walls, new TypeToken<ArrayList<WallModel>>()
            {
            }.getType());
        List<Door> fp_doors = null;
        String doors = cursor.getString(VenueFloorsQuery.DOORS);
        if (! TextUtils.isEmpty(doors))
            fp_doors = new Gson().fromJson(doors, new TypeToken<ArrayList<Door>>()
            {
            }.getType());

        // Exits use the Door model, so this column decodes with the same element type as doors.
        List<Door> fp_exits = null;
        String exits = cursor.getString(VenueFloorsQuery.EXITS);
        if (! TextUtils.isEmpty(exits))
            fp_exits = new Gson().fromJson(exits, new TypeToken<ArrayList<Door>>()
            {
            }.getType());

        List<Portal> fp_portals = null;
        String portals = cursor.getString(VenueFloorsQuery.PORTALS);
        if (! TextUtils.isEmpty(portals))
            fp_portals = new Gson().fromJson(portals, new TypeToken<ArrayList<Portal>>()
            {
            }.getType());


        // Values are read through the VenueFloorsQuery index constants, so PX_WIDTH reads the
        // width column and PX_HEIGHT reads the height column.
        return new FloorObject(cursor.getLong(VenueFloorsQuery.FLOOR_ID),
                cursor.getInt(VenueFloorsQuery.LEVEL),
                cursor.getString(VenueFloorsQuery.FLOOR_IMAGE_URL),
                cursor.getString(VenueFloorsQuery.TYPE),
                cursor.getString(VenueFloorsQuery.INDOOR_ATLAS_FLOOR_ID),
                cursor.getString(VenueFloorsQuery.INDOOR_ATLAS_FLOOR_PLAN_ID),
                mmWidth != null ? Long.parseLong(mmWidth) : 0,
                mmHeight != null ? Long.parseLong(mmHeight) : 0,
                pxWidth != null ? Long.parseLong(pxWidth) : 0,
                pxHeight != null ? Long.parseLong(pxHeight) : 0,
                cursor.getLong(VenueFloorsQuery.VENUE_ID),
                fp_perimeter, fp_walls, fp_doors,
                cursor.getFloat(VenueFloorsQuery.ANGLE_TO_NORTH),
                fp_exits,
                fp_portals,
                cursor.getFloat(VenueFloorsQuery.WALL_HEIGHT));
    }


    /**
     * Looks up a venue's floor by its stored indoor-atlas floor plan id. With no sort order, only
     * the first row returned is mapped, and null comes back when nothing matches or the cursor is
     * null.
     */
    public static FloorObject getFloorInVenueWithFloorPlan(Context context, String venueId, String floorPlanId)
    {
        FloorObject floor = null;
        Cursor cursor = context.getContentResolver().query(Contract.FloorsTable.contentUri, VenueFloorsQuery.PROJECTION,
                VenueFloorsQuery.SELECTION_BY_VENUE_AND_FLOOR_PLAN, new String[]{venueId, floorPlanId}, null);
        if (cursor != null)
            {
                if (cursor.moveToNext())
                    {
                        floor = mapCursorToFloorObject(cursor);
                    }
                cursor.close();
            }

        return floor;
    }

    /**
     * Fetches a single floor by floor_id and returns null when it is absent. Only the first row is
     * used if several rows share the id.
     */
    public static FloorObject getFloorData(Context context, long floorId)
    {
        FloorObject floor = null;
        Cursor cursor = context.getContentResolver().query(Contract.FloorsTable.contentUri, VenueFloorsQuery.PROJECTION,
                VenueFloorsQuery.SELECTION_BY_FLOOR_ID, new String[]{String.valueOf(floorId)}, null);
        if (cursor != null)
            {
                Log.i("TAG", "Cursor size = " + cursor.getCount());
                if (cursor.moveToNext())
                    {
                        floor = mapCursorToFloorObject(cursor);
                    }
                cursor.close();
            }

        return floor;
    }


    /**
     * Deletes the floors whose floor_id is in the list, through the helper shared with the other
     * sessions.
     */
    public static void deleteSpacesList(Context context, List<Long> floorsList)
    {
        deleteListBaseOnID(context, floorsList, Contract.FloorsTable.contentUri, "floor_id");
    }


    /**
     * Deletes every floor of one venue, with the id bound as a string argument to venue_id=?.
     */
    public static void removeFloorsForVenue(Context context, Long venueIdentifier)
    {
        context.getContentResolver().delete(Contract.FloorsTable.contentUri, "venue_id" + "=?"
                , new String[]{String.valueOf(venueIdentifier)});
    }

    /**
     * Projection, column indexes, selections and ordering shared by every floor read.
     */
    public interface VenueFloorsQuery
    {

        String[] PROJECTION = new String[]
                {
                        "_id",
                        "floor_id",
                        "floor_image_url",
                        "level",
                        "type",
                        "indooratlas_floorid",
                        "indooratlas_floorplanid",
                        "height",
                        "width",
                        "mmheight",
                        "mmwidth",
                        "venue_id",
                        "perimeter",
                        "walls",
                        "doors",
                        "angleToNorth",
                        "exits",
                        "portals",
                        "wallHaight"
                };
        /**
         * Each index is the position of the matching column in PROJECTION, so inserting a column
         * there shifts every later index.
         */
        int _ID = 0;
        int FLOOR_ID = 1;
        int FLOOR_IMAGE_URL = 2;
        int LEVEL = 3;
        int TYPE = 4;
        /**
         * TOKEN and TYPE both point at column 4, the type column.
         */
        int TOKEN = 4;
        int INDOOR_ATLAS_FLOOR_ID = 5;
        int INDOOR_ATLAS_FLOOR_PLAN_ID = 6;
        int PX_HEIGHT = 7;
        int PX_WIDTH = 8;
        int MMHEIGHT = 9;
        int MMWIDTH = 10;
        int VENUE_ID = 11;
        int PERIMETER = 12;
        int WALLS = 13;
        int DOORS = 14;
        int ANGLE_TO_NORTH = 15;
        int EXITS = 16;
        int PORTALS = 17;
        int WALL_HEIGHT = 18;


        String SELECTION_BY_VENUE_ID = "venue_id" + "=?";

        String SELECTION_BY_FLOOR_ID = "floor_id" + "=?";

        String SELECTION_BY_VENUE_AND_TYPE = "venue_id" + "=?" +
                " AND " + "type" + "=?";
        String SELECTION_BY_VENUE_AND_FLOOR_PLAN = "venue_id" + "=?" +
                " AND " + "indooratlas_floorplanid" + "=?";


        /**
         * Ascending level puts lower floors first in the list-returning reads.
         */
        String ORDER_BY = "level" + " ASC ";

    }

}
