/*
 * Declares an empty class with no fields or methods.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl;

public class GpsSelectPresenter {
}
