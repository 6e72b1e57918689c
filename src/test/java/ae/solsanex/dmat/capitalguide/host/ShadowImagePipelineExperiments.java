package ae.solsanex.dmat.capitalguide.host;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No native code loads on the host (see ShadowSoLoader), so Fresco's pipeline takes its own
 * path without native code: Java-memory chunks for fetched bytes and the Java transcoder.
 */
@Implements(ImagePipelineExperiments.class)
public class ShadowImagePipelineExperiments {

    @Implementation
    protected boolean isNativeCodeDisabled() {
        return true;
    }
}
