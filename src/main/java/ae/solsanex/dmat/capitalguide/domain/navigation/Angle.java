/*
 * Turns a route step's turning angle into a Direction. getDirection splits the angle into bands.
 * Exactly 0 gives FINISH when no following segment is known and CHANGE_LEVEL otherwise. The bands
 * are (0,90] LEFT, (90,140] TO_THE_LEFT, (140,220] STRAIGHT, (220,270] TO_THE_RIGHT and (270,320]
 * RIGHT. Anything else, such as 330 or a negative value, gives NONE.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation;

public class Angle {
    private static final int ANGE_FOR_STARTING = 40;
    private double angle;
    private Segment segmentB;

    private Angle(double angle) {
        this.angle = angle;
    }

    public static Angle create(double angle) {
        return new Angle(angle);
    }

    /**
     * Takes the angle from segmentA, which is the angle stored on its end step. segmentB is kept
     * only to tell a level change from the finish when the angle is 0.
     */
    public static Angle create(Segment segmentA, Segment segmentB) {
        Angle angle = new Angle(segmentA.getAngle());
        angle.segmentB = segmentB;
        return angle;
    }

    public Direction getDirection() {
        Direction dir;
        if(angle == 0){
            dir = segmentB == null?Direction.FINISH:Direction.CHANGE_LEVEL;
        }else {
            if(angle > 0 && angle <= 90){
                dir = Direction.LEFT;
            }else if(angle > 90 && angle <= 140){
                dir = Direction.TO_THE_LEFT;
            }else if(angle > 140 && angle <= 220){
                dir = Direction.STRAIGHT;
            }else if(angle > 220 && angle <= 270){
                dir = Direction.TO_THE_RIGHT;
            }else if(angle > 270 && angle <= 320){
                dir = Direction.RIGHT;
            }else{
                dir = Direction.NONE;
            }
        }

        return dir;
    }
}
