/*
 * Supplies the text that a voice manager speaks for one command.
 */
package ae.solsanex.dmat.capitalguide.tts;

public interface IVoiceCommand {
    String commandTextToSpeech();
}
