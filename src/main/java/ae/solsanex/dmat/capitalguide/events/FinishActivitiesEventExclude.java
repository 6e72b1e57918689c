/*
 * Same shape as FinishActivitiesEvent: a list of activity names, kept by reference exactly as
 * passed in.
 */
package ae.solsanex.dmat.capitalguide.events;

import java.util.List;

public class FinishActivitiesEventExclude {
    public List<String> activitiesNames;

    public FinishActivitiesEventExclude(List<String> activitiesNames) {
        this.activitiesNames = activitiesNames;
    }

    public List<String> getActivitiesNames() {
        return activitiesNames;
    }
}
