/*
 * Contract for speaking voice commands and for checking whether a locale is available.
 */
package ae.solsanex.dmat.capitalguide.tts;

import java.util.Locale;

public interface IVoiceManager {
    void processCommand(IVoiceCommand command);
    boolean deviceLocaleAvailable(Locale locale);
}
