package ae.solsanex.dmat.capitalguide.domain.search;

/**
 * A category read from the local database; the id is kept as a number.
 */
public class CategoryItem {
    private long id;
    private String name;

    public CategoryItem(String id, String name) {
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
