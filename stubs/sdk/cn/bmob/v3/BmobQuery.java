// Stand-in for the Bmob cloud (not served by any registry): a query on one table by name. It
// answers the equal / greater-than / less-or-equal conditions and the limit it was given, and
// shows only the rows of the user logged in (each row is readable by its uid alone).
package cn.bmob.v3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {
    private static final int EQUAL = 0;
    private static final int GREATER = 1;
    private static final int LESS_OR_EQUAL = 2;

    private final String mTableName;
    private final List<Object[]> mConditions = new ArrayList<>();
    private int mLimit = Integer.MAX_VALUE;

    public BmobQuery(String tableName) {
        mTableName = tableName;
    }

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        mConditions.add(new Object[]{key, EQUAL, value});
        return this;
    }

    public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
        mConditions.add(new Object[]{key, GREATER, value});
        return this;
    }

    public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
        mConditions.add(new Object[]{key, LESS_OR_EQUAL, value});
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public void findObjectsByTable(final QueryListener<JSONArray> listener) {
        CloudTables.post(new CloudTables.Request() {
            @Override
            public Object run(String userId) {
                JSONArray result = new JSONArray();
                for (JSONObject row : CloudTables.table(mTableName)) {
                    // Rows are kept only by comparing their own uid field with the logged-in user,
                    // and any BmobACL set on a row is never consulted. Bmob's service instead
                    // decides which rows a user may read from each row's ACL.
                    if (result.length() < mLimit && userId.equals(row.optString("uid")) && matches(row)) {
                        result.put(row);
                    }
                }
                return result;
            }
        }, new CloudTables.Reply() {
            @Override
            public void done(Object result, BmobException e) {
                listener.done((JSONArray) result, e);
            }
        });
    }

    private boolean matches(JSONObject row) {
        for (Object[] condition : mConditions) {
            Object stored = row.opt((String) condition[0]);
            if (stored == null) {
                return false;
            }
            int order = compare(stored, condition[2]);
            int kind = (Integer) condition[1];
            if ((kind == EQUAL && order != 0) || (kind == GREATER && order <= 0) || (kind == LESS_OR_EQUAL && order > 0)) {
                return false;
            }
        }
        return true;
    }

    private static int compare(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return Double.compare(((Number) stored).doubleValue(), ((Number) value).doubleValue());
        }
        return String.valueOf(stored).compareTo(String.valueOf(value));
    }
}
