package ae.solsanex.dmat.capitalguide.api.model.venues.facility;

/**
 * A shop in the product search tree. As in ProductsSearchTreeModel, each JSON key is the field
 * name.
 */
public class FacilitySearchObject
{
    private Long id;
    private String name;
}
