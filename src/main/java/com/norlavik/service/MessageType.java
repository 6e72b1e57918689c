package com.norlavik.service;

/**
 * Message.what values between the Indoors client library and the LocalizationService: what
 * carries the ordinal, so both sides must use this same enum.
 */
public enum MessageType {
    // client -> service; replyTo is the client's messenger, which keys its ClientSession
    /** data: "api_key" (String), "building_id" (long). */
    REGISTER_CLIENT,
    UNREGISTER_CLIENT,
    /** data: "listener" (Messenger that receives the CLIENT_* location messages). */
    ADD_LOCATION_LISTENER,
    REMOVE_LOCATION_LISTENER,
    ENABLE_STREAMING,
    DISABLE_STREAMING,
    CANCEL_BUILDING_DOWNLOAD,
    AUTHENTICATION_LOGIN,
    AUTHENTICATION_CHECK_API_KEY,
    MEASUREMENT_FINGERPRINT_CONFIGURE,
    MEASUREMENT_FINGERPRINT_MEASURE,
    MEASUREMENT_FINGERPRINT_DURATION,
    MEASUREMENT_FINGERPRINT_LIST,
    CANCEL_MEASUREMENT,
    RECORDER_START,
    RECORDER_STOP,
    RECORDER_SEND_GROUND_TRUTH,
    RECORDER_SEND_METADATA,
    RECORDER_PERSIST,
    /** data: "command" = "start" or "stop"; the reply echoes it, or carries "error". */
    SERVICE_CONTROL_DEBUG_STREAM,
    SLAM_START_JOB,
    SLAM_CLONE_BUILDING,
    WORKER_PERMANENT,

    // service -> client messenger
    /** data: "error" (IndoorsException). */
    CLIENT_ERROR,
    /** data: "status" (LoadingBuildingStatus). */
    CLIENT_LOADING_BUILDING,
    CLIENT_BUILDING_LOADING_CANCELED,

    // service -> listener messenger
    /** data: "building" (Building). */
    CLIENT_BUILDING,
    /** data: "building" (Building). */
    CLIENT_BUILDING_RELEASED,
    /** data: "coordinate", "floor_level" (int), "floor_name" (String, may be missing). */
    CLIENT_POSITION,
    /** Follows CLIENT_POSITION. data: "coordinate", "accuracy" (int, mm), "zones" (ArrayList of String). */
    CLIENT_LOCATION_DETAILS,
    /** No position is known. */
    CLIENT_UNAVAILABLE,
    /** data: "orientation" (float, degrees). */
    CLIENT_ORIENTATION,

    // service -> debug stream / recorder / upload messengers
    CLIENT_ON_DEBUG_VALUE,
    CLIENT_RECORDER_STOPPED,
    MEASUREMENT_UPLOAD_TRIGGER,
    MEASUREMENT_GET_PENDING_UPLOADS,
    MEASUREMENT_UPLOAD_STARTED,
    MEASUREMENT_UPLOAD_FINISHED
}
