/*
 * Speaks command text through the Google text-to-speech engine on the device. The constructor
 * starts the engine's initialisation, and its callback stores the status. The callback then picks
 * the device's current locale if it is in a short supported list, or English otherwise, and
 * records whether the engine accepts that language. processCommand speaks only after that callback
 * has reported success with a usable language, so commands sent before initialisation completes
 * are dropped.
 */
package ae.solsanex.dmat.capitalguide.tts.impl;

import ae.solsanex.dmat.capitalguide.tts.IVoiceCommand;
import ae.solsanex.dmat.capitalguide.tts.IVoiceManager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TTSVoiceManager implements IVoiceManager{
    private TextToSpeech tts;
    private AudioManager currentAudioManager;
    private String ttsEngine = "com.google.android.tts";
    /**
     * Starts at 0, which equals TextToSpeech.SUCCESS, so the check in processCommand relies on
     * localeSupported staying false until the callback runs.
     */
    private int initStatus;
    private boolean localeSupported;
    private Context context;
    private Locale defaultLocale = Locale.ENGLISH;
    public TTSVoiceManager(Context context) {
        currentAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        tts = new TextToSpeech(context, status -> {
            initStatus = status;
            if(status == TextToSpeech.SUCCESS){
                Locale locale = getCurrentLocale();
                // Locale.equals compares language, country and variant exactly. So en_US does not
                // match ENGLISH by equality alone, so the language without region is checked as well.
                boolean translationExist = isLocaleContainTranslations(locale);
                int result ;
                if(!translationExist){
                   result = tts.setLanguage(defaultLocale);
                }else {
                    result = tts.setLanguage(locale);
                }
                // Any other result, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, marks the
                // chosen language as usable.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        ||
                        result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.v("TTS", "This Language is not supported");
                    localeSupported = false;
                } else {
                    localeSupported = true;
                }
            }
        }, ttsEngine);
    }

    @Override
    public void processCommand(IVoiceCommand command) {
        if(initStatus == TextToSpeech.SUCCESS && localeSupported)
            speak(command.commandTextToSpeech());
    }

    @Override
    public boolean deviceLocaleAvailable(Locale locale) {
        return false;
    }

    private void speak(String text) {
        int currentVolume = currentAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Bundle ttsMetric = new Bundle();
        ttsMetric.putString("volume", String.valueOf(currentVolume));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH drops anything still queued or being spoken, so a new command cuts off
            // the previous one. The four-argument overload exists from API 21, and older devices
            // use the three-argument one.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    private boolean isLocaleContainTranslations(Locale currentLocale){
            List<Locale> listOfSupportedLocale = new ArrayList<>();
            listOfSupportedLocale.add(new Locale("pt", "BR"));
            listOfSupportedLocale.add(new Locale("es"));
            listOfSupportedLocale.add(Locale.ENGLISH);
            // Example: for es_MX the exact check fails, but new Locale("es") matches, so Spanish
            // is used. For fr_FR neither check matches, and English is chosen.
            return listOfSupportedLocale.contains(currentLocale)
                    || listOfSupportedLocale.contains(new Locale(currentLocale.getLanguage()));
    }

    private Locale getCurrentLocale(){
        Locale locale;
        // From API 24 the configuration holds a list of locales, and its first entry is the user's
        // primary locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;

    }

}
