/*
 * Turns a VoiceCommand into an IVoiceCommand that yields the sentence to speak, built from Android
 * string resources. An out-of-route command is phrased from its distance alone. Any other command
 * is phrased from its direction text and distance, with separate wording for the finish and for
 * distances of 2 meters or less. Distances are spoken in the whole meters held in Distance.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation.voice;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.domain.navigation.Direction;
import ae.solsanex.dmat.capitalguide.domain.navigation.Distance;
import ae.solsanex.dmat.capitalguide.tts.IVoiceCommand;

import android.content.Context;

public class VoiceNavigationBuilder {

    /**
     * For OUT_OF_ROUTE, the distance is the perpendicular offset that getVoiceSegmentCommand
     * stores, not the distance to the segment end. The direction text is resolved before the
     * FINISH check because both the finish and the turn wordings use it. For example, a RIGHT
     * command at 12 uses please_do_smth_after with the turn text and the dist_meters text for 12,
     * while at 2 it uses please_do_smth_now.
     */
    public static IVoiceCommand convertToTTSCommand(Context context, VoiceCommand navInstruction) {
        String stringToSpeech;
        if (navInstruction.getVoiceState() == VoiceSegmentState.VoiceState.OUT_OF_ROUTE) {
            stringToSpeech = context.getString(R.string.out_of_route,
                    speechTextForInstance(context, navInstruction.getDistance()));
        } else {

            Direction direction = navInstruction.getDirection();
            String directionStr = context.getString(textResourceForInstance(direction));
            String distanceStr = speechTextForInstance(context, navInstruction.getDistance());
            if (navInstruction.getDirection() == Direction.FINISH) {
                if (navInstruction.getDistance().getDistance() <= 2) {
                    stringToSpeech = context.getString(R.string.you_are_at, directionStr);
                } else {
                    stringToSpeech = context.getString(R.string.you_will_get_to, distanceStr, directionStr);
                }
            } else {
                if (navInstruction.getDistance().getDistance() <= 2) {
                    stringToSpeech = context.getString(R.string.please_do_smth_now, directionStr);
                } else {
                    stringToSpeech = context.getString(R.string.please_do_smth_after, directionStr, distanceStr);
                }
            }
        }
        String s = stringToSpeech;
        // The text is fixed here, so the returned command always yields the same string.
        return ()-> s;
    }

    /**
     * Maps each listed direction to its resource id; any other value yields -1.
     */
    private static int textResourceForInstance(Direction direction) {
        switch (direction) {
            case CHANGE_LEVEL:
                return R.string.dir_change_floor;
            case FINISH:
                return R.string.dir_end_point;
            case LEFT:
                return R.string.dir_turn_left;
            case RIGHT:
                return R.string.dir_turn_right;
            case TO_THE_LEFT:
                return R.string.dir_turn_to_left;
            case TO_THE_RIGHT:
                return R.string.dir_turn_to_right;
            case STRAIGHT:
                return R.string.dir_straight;
            default:
                return  -1;

        }
    }

    /**
     * Only a distance of exactly 1 uses the singular resource; 0 and every other value use the
     * plural form with the number filled in.
     */
    private static String speechTextForInstance(Context context, Distance distance) {
        if (distance.getDistance() == 1) {
            return context.getString(R.string.dist_meter);
        }
        return context.getString(R.string.dist_meters, String.valueOf(distance.getDistance()));
    }
}
