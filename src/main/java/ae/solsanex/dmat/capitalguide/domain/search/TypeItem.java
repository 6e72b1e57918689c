package ae.solsanex.dmat.capitalguide.domain.search;

/**
 * A type read from the local database; the id is kept as a number.
 */
public class TypeItem {
    private long id;
    private String name;

    public TypeItem(String id, String name) {
        this.id = Long.valueOf(id);
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
