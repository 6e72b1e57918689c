/*
 * Empty interface with no methods; GpsSelectActivity does not implement it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views;

public interface IGpsSelectView {
}
