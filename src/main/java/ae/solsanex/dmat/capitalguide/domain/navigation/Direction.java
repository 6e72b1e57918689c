/*
 * Lists the instructions a route turn can produce, each with the text that toString returns for
 * user-facing output.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation;

public enum Direction {
    STRAIGHT("straight"), LEFT("turn left"), RIGHT("turn right"),
    TO_THE_LEFT("turn to the left"), TO_THE_RIGHT("turn to the right"), CHANGE_LEVEL("change level"),
    FINISH("end point"), NONE("");

    private final String text;

    Direction(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
