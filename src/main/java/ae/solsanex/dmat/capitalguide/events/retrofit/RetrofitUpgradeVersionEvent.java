/*
 * Has no fields or methods; its type alone is the signal.
 */
package ae.solsanex.dmat.capitalguide.events.retrofit;

public class RetrofitUpgradeVersionEvent {
}
