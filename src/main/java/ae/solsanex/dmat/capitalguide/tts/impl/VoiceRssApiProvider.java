/*
 * Turns a voice command into a downloaded audio file using the Voice RSS text-to-speech HTTP API.
 * processVoiceCommand drops null or disabled commands and pairs each remaining one with a blocking
 * chain. That chain builds a request URL from the command's toString, executes it with the shared
 * OkHttp client and streams a successful body into a temporary voice file. The command is emitted
 * only once that file is written, and if any step fails the returned Observable completes without
 * emitting.
 */
package ae.solsanex.dmat.capitalguide.tts.impl;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.domain.navigation.voice.VoiceCommand;
import ae.solsanex.dmat.capitalguide.domain.navigation.voice.VoiceSegmentState;
import ae.solsanex.dmat.capitalguide.util.FileUri;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.InputStream;

import rx.Observable;

public class VoiceRssApiProvider {
    private static final String KEY_API = "YOUR_VOICERSS_API_KEY";


    /**
     * No scheduler is applied here, so the blocking HTTP call and the file write run on whichever
     * thread subscribes.
     */
    public Observable<VoiceCommand> processVoiceCommand(VoiceCommand command){
        return Observable.just(command)
                .filter(voiceCommand -> {
                    return voiceCommand!=null&&voiceCommand.getVoiceState()!= VoiceSegmentState.VoiceState.DISABLE;
                }).flatMap(voiceCommand -> {
                    return Observable.just(voiceCommand)
                            .zipWith(createObservableForSaveFile(voiceCommand), (voiceCommand1, file) -> {
                                return voiceCommand1;
                            });
                });
    }

    @NonNull
    private Observable<File> createObservableForSaveFile(VoiceCommand voiceCommand) {
        return Observable.just(voiceCommand)
                .map(voiceCommand1 -> {
                    Log.i("TAG", "voice command getFile:" + voiceCommand.getVoiceState());
                    Request.Builder builder = new Request.Builder();
                    String url = Uri.parse("https://api.voicerss.org")
                            .buildUpon()
                            .appendQueryParameter("key", KEY_API)
                            .appendQueryParameter("src", voiceCommand1.toString())
                            .appendQueryParameter("hl", "en-us")
                            .appendQueryParameter("f", "24khz_16bit_mono")
                            .build()
                            .toString();
                    builder.url(url);
                    return builder.build();
                })
                .map(this::executeRequest)
                .filter(this::isSuccessfulOrClose)
                .map(this::getInputStreamFromResponse)
                .filter(inputStream -> inputStream!=null)
                .map(inputStream -> {
                    File targetFile = FileUri.getTempVoiceFile();
                    FileUri.saveToFile(inputStream, targetFile);
                    return targetFile;
                });
    }
    /**
     * The body of an unsuccessful response is closed before the item is filtered out. A null
     * response, left by a failed execute, is filtered out as well.
     */
    private boolean isSuccessfulOrClose(Response response){
        if (response != null && !response.isSuccessful()) {
            try {
                response.body().close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return response != null && response.isSuccessful();
    }

    private InputStream getInputStreamFromResponse(Response response){
        InputStream inputStream = null;
        try {
            inputStream = response.body().byteStream();
        }catch (Exception e){
            e.printStackTrace();
        }
        return inputStream;
    }

    private Response executeRequest(Request request){
        Response response = null;
        try {
            response = RestClient.okHttpClient.newCall(request).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }
}
