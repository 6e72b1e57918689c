/*
 * Turns the route errors carried by an API response into one message for the user by looking codes
 * up in APIConstants.errorMessagesMap and resolving them through the Context. A single code shows
 * its full text. Several codes have their short suffixed reasons joined by spaces and placed into
 * a wrapping template. Any case without a usable text falls back to the generic route-not-created
 * string, so the result is never null.
 */
package ae.solsanex.dmat.capitalguide.api;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;
import ae.solsanex.dmat.capitalguide.api.model.ErrorObject;

import android.content.Context;

import java.util.List;

public class ApiErrorHandler {
    /**
     * Route codes are read only when getError() is non-null, and a null response throws
     * NullPointerException.
     */
    public static String processRouteBuildErrors(Context context, BaseResponse response) {
        String errorString = null;
        ErrorObject errorObject = response.getErrors();
        if (errorObject != null && errorObject.getError() != null) {
            List<String> errorsList = errorObject.getRoute();
            if (errorsList != null && !errorsList.isEmpty()) {
                if (errorsList.size() > 1) {
                    // Several causes: join their short reason texts into one message
                    String errorReasonsString = null;
                    for (String error : errorsList) {
                        // For example, ["WALL_ON_THE_WAY","FLOOR_NOT_FOUND"] gives the keys
                        // WALL_ON_THE_WAYMULTIPLE and FLOOR_NOT_FOUNDMULTIPLE. Unknown codes are
                        // skipped, including a null element, which becomes "nullMULTIPLE".
                        String key = error + APIConstants.MULTIPLE_REASONS;
                        if (APIConstants.errorMessagesMap.containsKey(key)) {
                            String errorReason = context.getString(APIConstants.errorMessagesMap.get(key));
                            if (!errorReason.isEmpty()) {
                                if (errorReasonsString == null) errorReasonsString = errorReason;
                                else errorReasonsString += " " + errorReason;
                            }
                        }
                    }
                    if (errorReasonsString != null && !errorReasonsString.isEmpty()) {
                        errorString = context.getString(R.string.error_route_cannot_be_built, errorReasonsString);
                    }
                } else {
                    // A single null element matches the map's null key and yields the
                    // out-of-service text.
                    if (APIConstants.errorMessagesMap.containsKey(errorsList.get(0))) {
                        String errorReason = context.getString(APIConstants.errorMessagesMap.get(errorsList.get(0)));
                        if (errorReason.isEmpty()) errorString = context.getString(R.string.route_can_not_be_created);
                        else errorString = errorReason;
                    }
                }
            }
            if (errorString == null) errorString = context.getString(R.string.route_can_not_be_created);
        }
        // Covers a missing error object or a null getError().
        if (errorString == null) errorString = context.getString(R.string.route_can_not_be_created);
        return errorString;
    }
}
