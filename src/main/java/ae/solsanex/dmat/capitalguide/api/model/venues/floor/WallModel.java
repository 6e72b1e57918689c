package ae.solsanex.dmat.capitalguide.api.model.venues.floor;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravenor.net.model.NodeModel;

import java.util.List;

/**
 * A wall of a floor plan: its depth, its type and the nodes it runs through. Gson maps the fields
 * by name.
 */
public class WallModel implements Parcelable
{
    private float depth;

    private String type;

    private List<NodeModel> nodeModels;

    protected WallModel(Parcel in) {
        depth = in.readFloat();
        type = in.readString();
        nodeModels = in.createTypedArrayList(NodeModel.CREATOR);
    }

    public static final Creator<WallModel> CREATOR = new Creator<WallModel>() {
        @Override
        public WallModel createFromParcel(Parcel in) {
            return new WallModel(in);
        }

        @Override
        public WallModel[] newArray(int size) {
            return new WallModel[size];
        }
    };

    public float getDepth() {
        return depth;
    }

    public String getType() {
        return type;
    }

    public List<NodeModel> getNodeModels() {
        return nodeModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is depth, type, nodeModels; keep it in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(depth);
        dest.writeString(type);
        dest.writeTypedList(nodeModels);
    }
}
