/*
 * Names a list of child objects so its element type survives erasure.
 */
package ae.solsanex.dmat.capitalguide.api.model.child;

import java.util.ArrayList;

public class ChildResponse extends ArrayList<ChildObject>
{

}
