/*
 * Event wrapping one AverageLocationObject, kept in a package-private field and returned by the
 * getter as given, so a null passed in comes back as null.
 */
package ae.solsanex.dmat.capitalguide.events.location;

import ae.solsanex.dmat.capitalguide.navigation.AverageLocationObject;

public class IndoorAverageLocationChangedEvent
{
    AverageLocationObject averageLocationObject;

    public IndoorAverageLocationChangedEvent(AverageLocationObject averageLocationObject)
    {
        this.averageLocationObject = averageLocationObject;
    }

    public AverageLocationObject getAverageLocationObject()
    {
        return averageLocationObject;
    }
}
