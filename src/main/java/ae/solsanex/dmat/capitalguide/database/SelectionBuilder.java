package ae.solsanex.dmat.capitalguide.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a query on a table expression (such as a join) from selection parts. Each part is put in
 * parentheses and the parts are joined with AND; their arguments are kept in the same order.
 */
public class SelectionBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(table, columns,
                selection.length() > 0 ? selection.toString() : null,
                selectionArgs.toArray(new String[selectionArgs.size()]),
                null, null, orderBy);
    }
}
