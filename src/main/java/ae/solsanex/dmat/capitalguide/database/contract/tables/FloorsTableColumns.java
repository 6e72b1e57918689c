/*
 * Column-name strings for floor rows; FLOOR_ID is the column that SHOPS_JOIN_FLOORS in Tables
 * matches shop rows against.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface FloorsTableColumns extends BaseColumns {

    String FLOOR_ID="floor_id";
    String VENUE_ID="venue_id";
    String WIDTH="width";
    String HEIGHT="height";
    String PERIMETER="perimeter";
    /**
     * ANGLE_TO_NORTH and WALL_HEIGHT use camel-case stored names, unlike most columns here, and
     * their values are used exactly as spelled.
     */
    String ANGLE_TO_NORTH="angleToNorth";
    String LEVEL="level";
    String WALL_HEIGHT="wallHaight";
    String STEP_WIDTH="step_width";
    String STEP_HEIGHT="step_height";
    String FLOOR_IMAGE_URL="floor_image_url";
    String INDOORATLAS_FLOORPLANID="indooratlas_floorplanid";
    String INDOORATLAS_FLOORID="indooratlas_floorid";
    String WALLS="walls";
    String PORTALS="portals";
    String DOORS="doors";
    String TYPE="type";
    String EXITS="exits";
    String MMHEIGHT="mmheight";
    String MMWIDTH="mmwidth";
}
