package ae.solsanex.dmat.capitalguide.api.model.venues.type_category;

/**
 * A shop/product type of the type sync; Gson maps the fields by name.
 */
public class TypeModel
{
    private long id;

    private String name;

    private String description;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
