/*
 * Holds a link target, made of a mall id, an item id and a type string, in one static instance
 * shared across the process. createInstance replaces that instance, getInstance returns it or
 * null, and destroy clears it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.qrcodenavigation.model;

public class QRModelSingleton {
    /**
     * Package-private and static; it is null until createInstance runs and again after destroy.
     */
    static QRModelSingleton instance;

    public static final String KEY_MALLID = "mallId";
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";

    long mallId;
    long id;
    String type;

    public QRModelSingleton(long mallId, long id, String type) {
        this.mallId = mallId;
        this.id = id;
        this.type = type;
    }

    /**
     * Leaves mallId and id at 0 and type null, unlike the -1 the link parser uses for missing
     * values.
     */
    public QRModelSingleton() {
    }

    public synchronized static QRModelSingleton createInstance(long mallId, long id, String type) {
        return instance = new QRModelSingleton(mallId, id, type);
    }

    public synchronized static QRModelSingleton getInstance() {
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public long getMallId() {
        return mallId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
