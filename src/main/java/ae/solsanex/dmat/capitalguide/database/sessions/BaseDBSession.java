/*
 * Holds SQL keyword fragments that the session classes concatenate into selection strings, plus
 * two helpers: a batched delete by id column and a builder for "?" placeholder lists. Subclasses
 * inherit the constants, so they can write "hash" + SELECTION_PARAM to get "hash=?".
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base session with some common logic
 */
public class BaseDBSession {

    /**
     * Fragments carry their own surrounding spaces where needed, so joining them needs no extra
     * separators: "a" + AND_PARAM + "b" gives "a AND b".
     */
    public static final String SELECT_STATEMENT = "SELECT";
    public static final String FROM_STATEMENT = " FROM ";
    public static final String WHERE_PARAM = " WHERE ";
    public static final String AS = " AS ";
    public static final String ASC_PARAM = " ASC ";
    public static final String ON_PARAM = " ON ";
    public static final String LIKE_PARAM = " LIKE ? ";
    public static final String IN = " IN ";
    public static final String JOIN_STATEMENT = " JOIN ";
    public static final String LEFT_JOIN_STATEMENT = " LEFT JOIN ";
    public static final String AND_PARAM = " AND ";
    public static final String OR_PARAM = " OR ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String DOT = ".";
    public static final String MORE_PARAM = ">?";
    public static final String LESS_THAN_PARAM = ">?";
    public static final String MORE_THAN = ">=?";
    public static final String EQ = "=";
    public static final String SELECTION_PARAM = "=?";
    public static final String LEFT_OUTER_JOIN_STATEMENT = " LEFT OUTER JOIN ";


    /**
     * Queues one delete operation per id, each matching idColumnName = id, and applies them in a
     * single applyBatch on the app's authority. The change notification is sent only if the batch
     * succeeds; a RemoteException or OperationApplicationException is printed and swallowed, so
     * the caller gets no signal of failure. A null ids list throws before anything runs.
     */
    public static void deleteListBaseOnID(Context context, List<Long> ids, Uri contentUri, String idColumnName){
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (long id : ids){
            ContentProviderOperation operation = ContentProviderOperation.newDelete(contentUri)
                    .withSelection(idColumnName + " = ? ",new String[]{String.valueOf(id)}).build();
            operations.add(operation);
        }
        try {
            context.getContentResolver().applyBatch("ae.solsanex.dmat.capitalguide",operations);
            context.getContentResolver().notifyChange(contentUri, null);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns len question marks separated by commas, such as "?,?,?" for 3, with the builder
     * sized up front to len*2-1 characters; a len below 1 returns an empty string.
     */
    protected static String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            return "";
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
