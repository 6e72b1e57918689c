/*
 * Holds one pending spoken instruction: its segment, direction, distance and voice state. destroy
 * marks it DISABLE, which is how VoiceSegmentState.voiceSegmentProcessed cancels a command.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation.voice;

import ae.solsanex.dmat.capitalguide.domain.navigation.Direction;
import ae.solsanex.dmat.capitalguide.domain.navigation.Distance;
import ae.solsanex.dmat.capitalguide.domain.navigation.Segment;

public class VoiceCommand {

    private Direction direction;
    private Distance distance;
    private Segment segment;
    /**
     * Stays null until setVoiceState is called; getVoiceSegmentCommand always sets it, starting
     * from DISABLE.
     */
    private VoiceSegmentState.VoiceState voiceState;


    public Direction getDirection() {
        return direction;
    }
    public Distance getDistance() {
        return distance;
    }
    public Segment getSegment() {
        return segment;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
    public void setDistance(Distance distance) {
        this.distance = distance;
    }
    public void setSegment(Segment segment) {
        this.segment = segment;
    }
    /**
     * True for a FINISH direction unless the command is an out-of-route warning; a null state also
     * counts as true.
     */
    public boolean isEndPointComantd() {
        return voiceState != VoiceSegmentState.VoiceState.OUT_OF_ROUTE && direction == Direction.FINISH;
    }
    public VoiceSegmentState.VoiceState getVoiceState() {
        return voiceState;
    }
    public void setVoiceState(VoiceSegmentState.VoiceState voiceState) {
        this.voiceState = voiceState;
    }
    public void destroy() {
        this.voiceState = VoiceSegmentState.VoiceState.DISABLE;
    }

}
