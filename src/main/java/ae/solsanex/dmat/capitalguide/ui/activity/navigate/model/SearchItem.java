/*
 * A flat row of search result data with public mutable fields filled by each source's converter.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.model;

public class SearchItem {

    public String imageUrl;
    public String name;
    public String description;
    public long id;
    public long parentId;
    public long inMallId;
    public long inMallTime;
    public Double latitude;
    public Double longitude;
    public int navigation;
    public int access;
    public int map_on;
}
