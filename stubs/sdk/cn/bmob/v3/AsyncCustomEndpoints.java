// Stand-in for the Bmob cloud (not served by any registry): cloud functions. The four functions
// the app calls, updateMulti{Sport,Sleep,Hrp,Bp}DataV2, take {list:[{uid, date, data:[...]}]} and
// store each day's items in table "Data" + yyyyMM, in the row of (uid, date), under the field
// Sport, Sleep, HeartRate or bloodPressure. An item replaces a stored one with the same key
// (sport offset, sleep minute, heart-rate time, blood-pressure minute), else it is added.
package cn.bmob.v3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;

public class AsyncCustomEndpoints {

    /**
     * Bmob's service runs a cloud function deployed on its server under this name. This stub
     * instead carries out only the four update functions locally through update. Any other name
     * fails with a bad-request error without reaching a server.
     */
    public void callEndpoint(final String name, final JSONObject params, final CloudCodeListener listener) {
        CloudTables.post(new CloudTables.Request() {
            @Override
            public Object run(String userId) throws BmobException {
                return update(name, params, userId);
            }
        }, new CloudTables.Reply() {
            @Override
            public void done(Object result, BmobException e) {
                listener.done(result, e);
            }
        });
    }

    private static Object update(String name, JSONObject params, String userId) throws BmobException {
        String field;
        String key;
        if ("updateMultiSportDataV2".equals(name)) {
            field = "Sport";
            key = "offset";
        } else if ("updateMultiSleepDataV2".equals(name)) {
            field = "Sleep";
            key = "minute";
        } else if ("updateMultiHrpDataV2".equals(name)) {
            field = "HeartRate";
            key = "time";
        } else if ("updateMultiBpDataV2".equals(name)) {
            field = "bloodPressure";
            key = "minute";
        } else {
            throw new BmobException(CloudTables.CODE_BAD_REQUEST, "no cloud function " + name);
        }
        try {
            JSONArray list = params.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                if (!userId.equals(list.getJSONObject(i).getString("uid"))) {
                    throw new BmobException(CloudTables.CODE_FORBIDDEN, "uid is not the user logged in");
                }
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject day = list.getJSONObject(i);
                int date = day.getInt("date");
                JSONObject row = findRow(CloudTables.table("Data" + String.valueOf(date).substring(0, 6)), userId, date);
                JSONArray stored = row.optJSONArray(field);
                if (stored == null) {
                    stored = new JSONArray();
                    row.put(field, stored);
                }
                JSONArray items = day.getJSONArray("data");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    int k = 0;
                    while (k < stored.length() && !stored.getJSONObject(k).optString(key).equals(item.optString(key))) {
                        k++;
                    }
                    stored.put(k, item);
                }
                row.put("updatedAt", CloudTables.now());
            }
            return list.length();
        } catch (JSONException e) {
            throw new BmobException(CloudTables.CODE_BAD_REQUEST, e.toString());
        }
    }

    private static JSONObject findRow(List<JSONObject> rows, String uid, int date) throws JSONException {
        for (JSONObject row : rows) {
            if (uid.equals(row.optString("uid")) && row.optInt("date") == date) {
                return row;
            }
        }
        JSONObject row = CloudTables.newRow();
        row.put("uid", uid);
        row.put("date", date);
        rows.add(row);
        return row;
    }
}
