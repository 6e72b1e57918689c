/*
 * Nests three levels that Gson fills from the geocoding JSON: the reply holds results, each result
 * holds address components, and each component has a long name and its type tags. Keys not
 * declared here are ignored when parsing.
 */
package ae.solsanex.dmat.capitalguide.api.model.googleApi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the Google Geocoding web service: the results, each with its address components.
 */
public class GeocodeResponse
{
    @SerializedName("results")
    private List<ResponseResult> result;

    public List<ResponseResult> getResult() {
        return result;
    }

    public static class ResponseResult
    {
        @SerializedName("address_components")
        private List<AddressComponent> addressComponent;

        public List<AddressComponent> getAddressComponent() {
            return addressComponent;
        }

        public static class AddressComponent
        {
            @SerializedName("long_name")
            private String longName;

            /**
             * A component can carry several type tags, so finding a component by type means
             * searching this list rather than comparing one value.
             */
            @SerializedName("types")
            private List<String> types;

            public String getLongName() {
                return longName;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
