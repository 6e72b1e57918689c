/*
 * Generic contract for creating, listing, fetching, updating and deleting objects of type T, each
 * returning a raw RxJava Observable; add and update also take an array of files.
 */
package ae.solsanex.dmat.capitalguide.domain;

import android.content.Context;

import java.io.File;

import rx.Observable;

public interface ObjectDataManager<T> {
    Observable add(Context context, T object, File[] car_files);

    Observable getAll(Context context);

    Observable get(Context context, String id);

    Observable update(Context context, T object, File[] car_files);

    Observable delete(Context context, String id);
}
