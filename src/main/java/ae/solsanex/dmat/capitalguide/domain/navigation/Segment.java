/*
 * Models one straight leg of a route between two steps, in pixel coordinates. The constructor
 * precomputes the line's slope and intercept, the perpendicular slope and the length in pixels.
 * For a user point, call getB2 first; getPerpX and getPerpY then give the foot of the
 * perpendicular on the line. scaleMMToPX, taken from the start step, converts pixel lengths to
 * metres.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation;

import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.domain.navigation.voice.VoiceSegmentState;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

public class Segment {

    RouteStepObject stepObjectStart;
    RouteStepObject stepObjectEnd;
    private double segmentSlope;
    private double segmentIntercept;
    private double perpendicularSlope;
    private double perpendicularIntercept;


    float scaleMMToPX;
    private VoiceSegmentState.VoiceState voiceState = VoiceSegmentState.VoiceState.NONE;
    double length;

    public Segment(RouteStepObject stepObjectStart, RouteStepObject stepObjectEnd) {
        this.stepObjectStart = stepObjectStart;
        this.stepObjectEnd = stepObjectEnd;
        scaleMMToPX = (float) stepObjectStart.getScaleMMtoPX();
        getK();
        getB();

        MathUtil.Point p1 = new MathUtil.Point(stepObjectStart.getPx(), stepObjectStart.getPy());
        MathUtil.Point p2 = new MathUtil.Point(stepObjectEnd.getPx(), stepObjectEnd.getPy());
        length = RouteManager.getDistanceToSegment(p1,p2);
    }

    /**
     * A vertical segment (deltaX of 0) and a horizontal one both end up with slope 0 and
     * perpendicular slope 0. Example: start (0,0) and end (2,4) give a slope of -4 / -2 = 2 and a
     * perpendicular slope of -0.5.
     */
    private void getK() {
        final double deltaX = stepObjectStart.getPx() - stepObjectEnd.getPx();
        if(deltaX==0){
            segmentSlope = 0;
        }else {
            segmentSlope = (stepObjectStart.getPy() - stepObjectEnd.getPy()) / ((1) * deltaX);
        }
        //K = (y2 - y1) / (x2 - x1)
        if (Math.abs(segmentSlope) == 0.0) {
            segmentSlope = 0;
            perpendicularSlope = 0;
        } else {
            //перепендикулярная линяя = -1/K
            perpendicularSlope = -(1 / segmentSlope);
        }
    }

    private void getB() {
        //b = y - k * x
        segmentIntercept = stepObjectStart.getPy() - (segmentSlope * stepObjectStart.getPx());
    }

    public void getB2(MathUtil.Point pointUser) {
        //b2 = y - k2 * x
        perpendicularIntercept = pointUser.y - (perpendicularSlope * pointUser.x);
    }

    /**
     * Continuing the example, getB2 with the user point (5,0) sets b2 to 2.5, so x = (2.5 - 0) /
     * (2 + 0.5) = 1 and getPerpY(1) = 2, which is the point (1,2) on y = 2x. When the slopes are
     * equal, which happens when both are 0, the code divides by 1 instead of 0.
     */
    public double getPerpX() {
        double deltaK = (segmentSlope-perpendicularSlope);
        if(deltaK ==0){
            deltaK =1;
        }
        //(b2 - b1) / (k1-k2);
        return (perpendicularIntercept - segmentIntercept) / deltaK;
    }

    public double getPerpY(double x) {
        //y = k2 * x + b2
        return perpendicularSlope * x + perpendicularIntercept;
    }

    public double getAngle() {
        return stepObjectEnd.getAngle();
    }

    public VoiceSegmentState.VoiceState getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(VoiceSegmentState.VoiceState voiceState) {
        this.voiceState = voiceState;
    }


    /**
     * Pixels times millimetres per pixel, divided by 1000, gives metres: 200 px at 50 mm/px is 10
     * m.
     */
    public double getTotalLengthInMeters() {
        return length * scaleMMToPX / 1000L;
    }

    public double getLength() {
        return length;
    }
}
