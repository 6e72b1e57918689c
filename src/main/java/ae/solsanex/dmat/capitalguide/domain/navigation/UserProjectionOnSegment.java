/*
 * Locates a user position relative to one route segment: it projects the point onto the segment's
 * line, measures the distances along the segment to both ends and the perpendicular offset, and
 * converts these to meters with the segment's scale. All of this work runs once in the
 * constructor, and the getters then read the results. When auto-correction is on, a projection
 * that falls past either end is moved onto that end. Voice state reads and writes go straight to
 * the Segment, so every projection built on the same segment shares that state.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation;

import ae.solsanex.dmat.capitalguide.domain.navigation.voice.VoiceSegmentState;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

public class UserProjectionOnSegment {

    double distanceToStart;
    double distanceToEnd;
    MathUtil.Point userPointOnSegment;
    MathUtil.Point userPoint;
    double perpendicularLength;
    Segment segment;
    Segment segmentAfter;
    /**
     * When true, the constructor snaps an off-segment projection to the nearer end; the
     * three-argument constructor sets it to true.
     */
    boolean autoCorrect;

    public UserProjectionOnSegment(Segment segment,Segment segmentAfter, MathUtil.Point point, boolean autoCorrect) {
        this.segment = segment;
        this.segmentAfter = segmentAfter;
        this.autoCorrect = autoCorrect;
        updateUserPoint(point);
    }

    public UserProjectionOnSegment(Segment segment, Segment segmentAfter, MathUtil.Point point) {
        this(segment,segmentAfter, point, true);
    }

    /**
     * Results are computed only when the user's z equals the z of the segment's end. Otherwise the
     * distances and the perpendicular length stay 0 and userPointOnSegment stays null, so
     * isOutOfRoute returns false. Both distances must be known before the on-segment test. The
     * perpendicular length is then taken to the corrected point, so after snapping it is the
     * distance to that end.
     */
    private void updateUserPoint(MathUtil.Point userPoint) {
        this.userPoint = userPoint;
        if (segment.stepObjectEnd.getZ() == userPoint.z) {
            userPointOnSegment = getPointOnSegment();
            distanceToStart = RouteManager.getDistanceToSegment(new MathUtil.Point(segment.stepObjectStart.getPx(),
                    segment.stepObjectStart.getPy()), userPointOnSegment);
            distanceToEnd = RouteManager.getDistanceToSegment(new MathUtil.Point(segment.stepObjectEnd.getPx(),
                    segment.stepObjectEnd.getPy()), userPointOnSegment);
            // The two distances add up to segment.length (within rounding) only when the projection
            // falls between the ends. Beyond an end, the sum is larger.
            if (autoCorrect && !isPointOnSegment()) {
                userPointOnSegment = correctPointOnSegment();
            }
            this.perpendicularLength = RouteManager.getDistanceToSegment(userPoint, userPointOnSegment);
        }
    }

    /**
     * Out of route means the offset is more than 5 meters. For example, 500 px at a scale of 10
     * gives 500 * 10 / 1000 = 5.0 m, which still counts as on route.
     */
    public boolean isOutOfRoute() {
        return getPerpendicularMetersLength() > 5;
    }

    /**
     * Projects the user point onto the line through the segment.
     */
    private MathUtil.Point getPointOnSegment() {
        double x1 = segment.stepObjectStart.getPx();
        double x2 = segment.stepObjectEnd.getPx();
        double y1 = segment.stepObjectStart.getPy();
        double y2 = segment.stepObjectEnd.getPy();
        MathUtil.Point onSegmentPoint = new MathUtil.Point(-1, -1);
        // A vertical segment keeps its x and takes the user's y, and a horizontal one keeps its y
        // and takes the user's x. The (-1, -1) start value is overwritten in every branch.
        if (x1 == x2) {
            onSegmentPoint.x = x1;
            onSegmentPoint.y = this.userPoint.y;
        } else if (y1 == y2) {
            onSegmentPoint.y = y1;
            onSegmentPoint.x = this.userPoint.x;
        } else {
            // getB2 receives the user point before getPerpX is read, and getPerpY takes the x just
            // obtained, so these three calls must stay in this order.
            segment.getB2(this.userPoint);
            onSegmentPoint.x = segment.getPerpX();
            onSegmentPoint.y = segment.getPerpY(onSegmentPoint.x);
        }
        return onSegmentPoint;
    }

    public double getPerpendicularLength() {
        return perpendicularLength;
    }

    /**
     * Off the segment, this returns the distance from the user to the nearer end, chosen by
     * comparing the along-segment distances, and ties pick the end point. On the segment, it
     * returns the perpendicular length. After auto-correction the distances add up to length, so
     * this returns perpendicularLength, which already measures to the snapped end.
     */
    public double getShortDistanceToSegment() {
        double shortDistance;
        if (!isPointOnSegment()) {
            if (distanceToEnd > distanceToStart) {
                shortDistance = RouteManager.getDistanceToSegment(new MathUtil.Point(segment.stepObjectStart.getPx(),
                        segment.stepObjectStart.getPy()), userPoint);
            } else {
                shortDistance = RouteManager.getDistanceToSegment(new MathUtil.Point(segment.stepObjectEnd.getPx(),
                        segment.stepObjectEnd.getPy()), userPoint);
            }
        } else {
            shortDistance = this.perpendicularLength;
        }
        return shortDistance;
    }

    /**
     * Multiplies by segment.scaleMMToPX and divides by 1000; the along-route getters below use the
     * same formula.
     */
    public double getPerpendicularMetersLength() {
        return perpendicularLength * segment.scaleMMToPX / 1000;
    }

    /**
     * For example, with length 10 and the projection 4 units from the start, 4 + 6 = 10 passes; 3
     * units past the end gives 13 + 3 = 16 and fails.
     */
    private boolean isPointOnSegment() {
        // a point on a diagonal segment gives a sum that differs from length in the last digits
        return Math.abs(this.distanceToEnd + this.distanceToStart - segment.length) < 1e-6;
    }

    /**
     * Snaps a projection that lies outside the segment to the nearest segment end.
     */
    private MathUtil.Point correctPointOnSegment() {
        MathUtil.Point correctPoint = new MathUtil.Point(this.userPointOnSegment.x, this.userPointOnSegment.y);
        if (!isPointOnSegment()) {
            if (this.distanceToEnd > this.distanceToStart) {
                correctPoint.x = segment.stepObjectStart.getPx();
                correctPoint.y = segment.stepObjectStart.getPy();
                this.distanceToEnd = segment.length;
                this.distanceToStart = 0;
            } else {
                correctPoint.x = segment.stepObjectEnd.getPx();
                correctPoint.y = segment.stepObjectEnd.getPy();
                this.distanceToEnd = 0;
                this.distanceToStart = segment.length;
            }
        }
        return correctPoint;
    }

    public Segment getSegment() {
        return segment;
    }

    public double getDistanceToStart() {
        return this.distanceToStart;
    }

    public double getDistanceToEnd() {
        return this.distanceToEnd;
    }

    public MathUtil.Point getUserPointOnSegment() {
        return userPointOnSegment;
    }

    public double getDistanceToStartOnRoteInMeters() {
        return this.distanceToStart * segment.scaleMMToPX / 1000;
    }

    /**
     * The state lives on the Segment rather than on this object, so it carries over to the
     * projection built for the next user position.
     */
    public VoiceSegmentState.VoiceState getVoiceState() {
        return this.segment.getVoiceState();
    }

    public void setVoiceState(VoiceSegmentState.VoiceState voiceState) {
        this.segment.setVoiceState(voiceState);
    }

    public double getDistanceToEndOnRoteInMeters() {
        return this.distanceToEnd * segment.scaleMMToPX / 1000;
    }

    /**
     * Angle.create pairs this segment with segmentAfter; getVoiceSegmentCommand reads the
     * announced Direction from the result.
     */
    public Angle getAngle() {
        return Angle.create(this.segment,this.segmentAfter);
    }
}
