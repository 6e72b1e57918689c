package ae.solsanex.dmat.capitalguide.util;

import android.net.Uri;
import android.os.Environment;

import com.facebook.common.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUri {

    /**
     * Uri of an app resource in the res:/// form that Fresco loads.
     */
    public static Uri resourceToUriForFresco(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    /**
     * The one file that downloaded voice prompts are written to; each download replaces it.
     */
    public static File getTempVoiceFile() {
        return new File(Environment.getExternalStorageDirectory(), "temp_voice.mp3");
    }

    /**
     * Copies the stream into the file and closes both. Errors are only logged.
     */
    public static void saveToFile(InputStream inputStream, File file) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
