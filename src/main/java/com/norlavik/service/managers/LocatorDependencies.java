/*
 * Builds, once, the engine objects that Locator runs share, all wired to one InputManager. The
 * InformationHub, RecorderFactory and RecordingControl each take that same instance, and the
 * RecorderFactory also gets the UploadContext rooted in the upload directory. The getters hand out
 * these single instances, so every caller sees the same input and upload state.
 */
package com.norlavik.service.managers;

import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.locator.RecordingControl;
import com.norlavik.locator.UploadContext;

import java.io.File;

/**
 * The engine objects a Locator run needs besides the building cache; they live as long as the
 * service.
 */
public class LocatorDependencies {

    private final InputManager inputManager;

    private final InformationHub informationHub;

    private final UploadContext uploadContext;

    private final RecorderFactory recorderFactory;

    private final RecordingControl recordingControl;

    /**
     * @param uploadDir where recordings wait for upload
     */
    public LocatorDependencies(File uploadDir) {
        // Created first because the next three objects are constructed with it.
        inputManager = new InputManager();
        informationHub = new InformationHub(inputManager);
        // Must exist before recorderFactory, which is given it; the directory is passed as an
        // absolute path string.
        uploadContext = new UploadContext(uploadDir.getAbsolutePath());
        recorderFactory = new RecorderFactory(inputManager, uploadContext);
        recordingControl = new RecordingControl(inputManager);
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public InformationHub getInformationHub() {
        return informationHub;
    }

    public RecorderFactory getRecorderFactory() {
        return recorderFactory;
    }

    public RecordingControl getRecordingControl() {
        return recordingControl;
    }

    public UploadContext getUploadContext() {
        return uploadContext;
    }
}
