/*
 * Event carrying a list of AdsWrapper entries; the getter returns the same ArrayList instance that
 * was passed to the constructor.
 */
package ae.solsanex.dmat.capitalguide.events.ads;

import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsWrapper;

import java.util.ArrayList;

public class ShowAdsEvent {
  private ArrayList<AdsWrapper> adsList;

  public ShowAdsEvent(ArrayList<AdsWrapper> adsList) {
    this.adsList = adsList;
  }

  public ArrayList<AdsWrapper> getAdsList() {
    return adsList;
  }
}
