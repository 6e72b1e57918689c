/*
 * Decides which spoken instruction, if any, a user position should trigger, and later checks that
 * a queued instruction still applies. getVoiceSegmentCommand reads a UserProjectionOnSegment,
 * advances the voice state stored on its segment, and returns a command that stays DISABLE unless
 * a new state was entered, so each stage is announced once per segment. voiceSegmentProcessed
 * compares a command with currentSegment and that segment's state and disables stale commands.
 * That check relies on currentSegment being set through setCurrentSegment.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation.voice;

import ae.solsanex.dmat.capitalguide.domain.navigation.Distance;
import ae.solsanex.dmat.capitalguide.domain.navigation.Segment;
import ae.solsanex.dmat.capitalguide.domain.navigation.UserProjectionOnSegment;

import android.util.Log;

public class VoiceSegmentState {

    /**
     * These equal the 2 m and 5 m limits written as literals in VoiceNavigationBuilder and
     * UserProjectionOnSegment.isOutOfRoute.
     */
    public static final int RADIUS_GET_TO_POINT = 2;
    public static final int RADIUS_OUT_OF_ROTE = 5;
    /**
     * Meter thresholds on the truncated distance to the segment end: below 7 is the last call, and
     * 7 to 19 is the call before it.
     */
    public static final int DISTANCE_TO_END_LAST = 7;
    public static final int DISTANCE_TO_END_PRE_LAST = 20;
    private Segment currentSegment;

    public Segment getCurrentSegment() {
        return this.currentSegment;
    }

    public void setCurrentSegment(Segment currentSegment) {
        this.currentSegment = currentSegment;
    }

    /**
     * Disables a command for another segment, and one whose state no longer matches the segment's
     * current state. For example, a BEFORE_END_SEGMENT command queued before the segment moved to
     * END_SEGMENT is disabled. A DISABLE segment drops every command, and NONE or OUT_OF_ROUTE
     * leave the command unchanged.
     */
    public void voiceSegmentProcessed(VoiceCommand voiceCommand) {
        if (voiceCommand.getSegment().equals(this.currentSegment)) {
            Log.i("TAG", "voice command process:" + voiceCommand.getVoiceState() + "  currentState:" + currentSegment.getVoiceState());
            switch (currentSegment.getVoiceState()) {
                case START_SEGMENT:
                case BEFORE_END_SEGMENT:
                case END_SEGMENT:
                    if (voiceCommand.getVoiceState() != currentSegment.getVoiceState()) {
                        voiceCommand.destroy();
                    }
                    break;
                case DISABLE:
                    voiceCommand.destroy();
                    break;
            }
        } else {
            voiceCommand.destroy();
        }
    }

    public enum VoiceState {
        START_SEGMENT,
        BEFORE_END_SEGMENT,
        END_SEGMENT,
        DISABLE,
        NONE,
        OUT_OF_ROUTE
    }

    public VoiceCommand getVoiceSegmentCommand(UserProjectionOnSegment userProjectionOnSegment) {
        VoiceCommand voiceCommand = new VoiceCommand();
        voiceCommand.setSegment(userProjectionOnSegment.getSegment());
        voiceCommand.setDirection(userProjectionOnSegment.getAngle().getDirection());
        Distance distance = new Distance();
        // The cast truncates, so 6.9 m becomes 6 and counts as under 7.
        int distanceToEndOnRote = (int)userProjectionOnSegment.getDistanceToEndOnRoteInMeters();
        distance.setDistance(distanceToEndOnRote);
        voiceCommand.setDistance(distance);
        voiceCommand.setVoiceState(VoiceState.DISABLE);
        // While the user stays off route the state is already OUT_OF_ROUTE, so only the first
        // position off route yields a warning, and its distance is replaced by the perpendicular
        // offset in meters.
        if (userProjectionOnSegment.isOutOfRoute()) {
            if (userProjectionOnSegment.getVoiceState() != VoiceState.OUT_OF_ROUTE) {
                userProjectionOnSegment.setVoiceState(VoiceState.OUT_OF_ROUTE);
                voiceCommand.setVoiceState(VoiceState.OUT_OF_ROUTE);
                distance.setDistance((int) userProjectionOnSegment.getPerpendicularMetersLength());
                voiceCommand.setDistance(distance);
            }
        } else {
            if (distanceToEndOnRote < DISTANCE_TO_END_LAST) {
                if (userProjectionOnSegment.getVoiceState() != VoiceState.END_SEGMENT) {
                    userProjectionOnSegment.setVoiceState(VoiceState.END_SEGMENT);
                    voiceCommand.setVoiceState(VoiceState.END_SEGMENT);
                }
            } else if (distanceToEndOnRote < DISTANCE_TO_END_PRE_LAST) {
                // BEFORE_END_SEGMENT is skipped once END_SEGMENT is reached, so the stages only
                // move toward the end.
                if (userProjectionOnSegment.getVoiceState() != VoiceState.END_SEGMENT && userProjectionOnSegment.getVoiceState() != VoiceState.BEFORE_END_SEGMENT) {
                    userProjectionOnSegment.setVoiceState(VoiceState.BEFORE_END_SEGMENT);
                    voiceCommand.setVoiceState(VoiceState.BEFORE_END_SEGMENT);
                }
            }else if (userProjectionOnSegment.getVoiceState() == VoiceState.NONE || userProjectionOnSegment.getVoiceState() == VoiceState.OUT_OF_ROUTE){
                voiceCommand.setVoiceState(VoiceState.START_SEGMENT);
                userProjectionOnSegment.setVoiceState(VoiceState.START_SEGMENT);
            }
        }
        Log.i("TAG", "voice command new:" + voiceCommand.getVoiceState() + "  currentState:" + userProjectionOnSegment.getVoiceState() + " distance:" + distanceToEndOnRote);
        return voiceCommand;
    }
}
