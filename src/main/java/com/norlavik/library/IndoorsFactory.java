package com.norlavik.library;

import android.content.Context;

import com.norlavik.library.callbacks.IndoorsServiceCallback;

/**
 * Builds the Indoors client and keeps the last one built.
 */
public class IndoorsFactory {

    private static Indoors instance;

    /**
     * The instance of the last build(), or null before the first.
     */
    public static synchronized Indoors getInstance() {
        return instance;
    }

    public static class Builder {

        private Context context;

        private String apiKey;

        private Long buildingId;

        private IndoorsLocationListener userInteractionListener;

        private IndoorsServiceCallback passiveServiceCallback;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setBuildingId(Long buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        /**
         * Hears the building download progress: loadingBuilding and buildingLoadingCanceled.
         */
        public Builder setUserInteractionListener(IndoorsLocationListener userInteractionListener) {
            this.userInteractionListener = userInteractionListener;
            return this;
        }

        /**
         * Hears connected() once the service is bound, and the service's errors.
         */
        public Builder setPassiveServiceCallback(IndoorsServiceCallback passiveServiceCallback) {
            this.passiveServiceCallback = passiveServiceCallback;
            return this;
        }

        /**
         * Binds a new Indoors client to the service; the previous instance is disconnected.
         */
        public Indoors build() {
            Indoors indoors = new Indoors(context, apiKey, buildingId, userInteractionListener,
                    passiveServiceCallback);
            synchronized (IndoorsFactory.class) {
                if (instance != null) {
                    instance.disconnect();
                }
                instance = indoors;
            }
            indoors.connect();
            return indoors;
        }
    }
}
