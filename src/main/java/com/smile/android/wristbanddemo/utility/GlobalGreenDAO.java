/*
 * Maps the band beans to nine SQLite tables through one open helper. A save method flattens a bean
 * with values into ContentValues, in the order of its column array. save then looks up an existing
 * row id by a natural key and writes the row with replace-on-conflict. Each load method goes
 * through query, which runs a select and turns each cursor row into a bean with a RowReader that
 * reads columns by position. Each column array is shared by table creation, writing and reading,
 * so its order, the getter lists and the readers' indexes must stay in step.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseHrpData;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Local storage of the band records, memorandums and exercises in SQLite. Saving a record of the
 * same kind for the same time (or the same memorandum slot) replaces the stored one and keeps
 * its id. Dates are stored as milliseconds, the beans' time stamps as seconds.
 */
public class GlobalGreenDAO {
    private static final String TAG = "GlobalGreenDAO";
    /**
     * Turns on the debug log of every save, which shows the table and the resulting row id.
     */
    private static final boolean D = true;

    /**
     * File name the helper opens; onCreate below runs only when no database of this name exists
     * yet.
     */
    private static final String DB_NAME = "wristband-db";
    /**
     * Raising it makes the helper call onUpgrade on an existing database instead of onCreate, and
     * onUpgrade below changes nothing.
     */
    private static final int DB_VERSION = 1;
    /**
     * Primary key column, first in every column array: the readers take it at index 0, and values
     * omits it when it is null.
     */
    private static final String ID = "_id";

    /**
     * Table names; createTable, save and query each take one of them together with its matching
     * column array.
     */
    private static final String SPORT = "SPORT_DATA";
    private static final String SLEEP = "SLEEP_DATA";
    private static final String HRP = "HRP_DATA";
    private static final String BP = "BP_DATA";
    private static final String MEMORANDUM = "MEMORANDUM_DATA";
    private static final String STATISTIC = "EXERCISE_STATISTIC_DATA";
    private static final String SPORT_INFO = "EXERCISE_SPORT_INFO_DATA";
    private static final String EXERCISE_HRP = "EXERCISE_HRP_DATA";
    private static final String POINT = "EXERCISE_POINT_DATA";

    // Columns in the order of the beans' constructors.
    private static final String[] SPORT_COLUMNS = {ID, "YEAR", "MONTH", "DAY", "OFFSET", "STEP_HIGH",
            "STEP_COUNT", "STEP_LOW_OFFSET", "CALORY", "DISTANCE", "DATE"};
    /**
     * Each array is at once the CREATE TABLE column list, the select projection and the key order
     * of values, so an inserted or moved column shifts every reader index after it.
     */
    private static final String[] SLEEP_COLUMNS = {ID, "YEAR", "MONTH", "DAY", "MINUTES", "MODE", "DATE"};
    private static final String[] HRP_COLUMNS = {ID, "YEAR", "MONTH", "DAY", "MINUTES", "VALUE",
            "SAMPLE_STAMP", "DATE"};
    private static final String[] BP_COLUMNS = {ID, "YEAR", "MONTH", "DAY", "MINUTES", "LOW_VALUE",
            "HIGH_VALUE", "SAMPLE_STAMP", "DATE"};
    /**
     * NUMBERING is the key of a memorandum row; values stores IS_REMIND as 1 or 0, and CONTENT is
     * one of the two text columns.
     */
    private static final String[] MEMORANDUM_COLUMNS = {ID, "TIME_STAMP", "NUMBERING", "IS_REMIND", "CONTENT"};
    /**
     * START_TIME holds seconds, which loadExerciseStatisticDataByDate relies on when it builds its
     * month window.
     */
    private static final String[] STATISTIC_COLUMNS = {ID, "USER_NAME", "EXERCISE_CODE", "EXERCISE_TYPE",
            "EXERCISE_SOURCE", "START_TIME", "END_TIME", "TOTAL_DURATION", "TOTAL_DISTANCE",
            "TOTAL_CALORIES", "TOTAL_STEP", "MAX_SPEED", "AVER_SPEED", "STRIDE", "MAX_HRP", "AVER_HRP",
            "TOTAL_CLIMB", "OBTAIN_TIME"};
    private static final String[] SPORT_INFO_COLUMNS = {ID, "EXERCISE_ID", "TIME_STAMP", "FLAG", "STEPS",
            "DISTANCE", "CALORIES", "SPEED", "DATE"};
    private static final String[] EXERCISE_HRP_COLUMNS = {ID, "EXERCISE_ID", "TIME_STAMP", "FLAG", "HRP_VALUE", "DATE"};
    private static final String[] POINT_COLUMNS = {ID, "EXERCISE_ID", "TIME_STAMP", "LONGITUDE", "LATITUDE",
            "ALTITUDE", "SPEED", "SPECIAL_POINT", "DATE"};

    /**
     * Ends in " AND " so that a caller appends the last key, e.g. DAY_TIME_KEY + "OFFSET=?" gives
     * four placeholders for year, month, day and offset.
     */
    private static final String DAY_TIME_KEY = "YEAR=? AND MONTH=? AND DAY=? AND ";
    /**
     * Ends in ", " so that a caller appends the last sort column, e.g. "YEAR, MONTH, DAY,
     * MINUTES".
     */
    private static final String DAY_TIME_ORDER = "YEAR, MONTH, DAY, ";
    /**
     * One sample of an exercise: two saves with the same exercise id and time stamp share one row.
     */
    private static final String EXERCISE_TIME_KEY = "EXERCISE_ID=? AND TIME_STAMP=?";

    /**
     * Set by initial; null until then.
     */
    private static GlobalGreenDAO mInstance;

    /**
     * Creating the helper opens nothing; the database is opened on the first getWritableDatabase
     * or getReadableDatabase call, and onCreate runs at that point.
     */
    private final SQLiteOpenHelper mHelper;

    /**
     * Builds one bean from the cursor's current row; query moves the cursor, so a reader must not
     * move it.
     */
    private interface RowReader<T> {
        T read(Cursor c);
    }

    /**
     * Uses the application context so that the helper does not hold an activity; a second call
     * replaces the instance with one holding a new helper.
     */
    public static void initial(Context context) {
        mInstance = new GlobalGreenDAO(context.getApplicationContext());
    }

    /**
     * Returns null until initial has run.
     */
    public static GlobalGreenDAO getInstance() {
        return mInstance;
    }

    private GlobalGreenDAO(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // All nine tables are created together on the first open, so a later table must be
                // added here as well.
                createTable(db, SPORT, SPORT_COLUMNS);
                createTable(db, SLEEP, SLEEP_COLUMNS);
                createTable(db, HRP, HRP_COLUMNS);
                createTable(db, BP, BP_COLUMNS);
                createTable(db, MEMORANDUM, MEMORANDUM_COLUMNS);
                createTable(db, STATISTIC, STATISTIC_COLUMNS);
                createTable(db, SPORT_INFO, SPORT_INFO_COLUMNS);
                createTable(db, EXERCISE_HRP, EXERCISE_HRP_COLUMNS);
                createTable(db, POINT, POINT_COLUMNS);
            }

            // Called only when DB_VERSION is above the stored version; the tables stay as they
            // are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Builds e.g. "CREATE TABLE SLEEP_DATA (_id INTEGER PRIMARY KEY, YEAR NUMERIC, ..., DATE
     * NUMERIC)"; the loop starts at 1 because the key column is written first. An INTEGER PRIMARY
     * KEY gets a new id when an insert leaves it out.
     */
    private static void createTable(SQLiteDatabase db, String table, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + ID + " INTEGER PRIMARY KEY");
        for (int i = 1; i < columns.length; i++) {
            // Numeric columns compare with the bound (text) query values as numbers.
            boolean text = columns[i].equals("CONTENT") || columns[i].equals("USER_NAME");
            sql.append(", ").append(columns[i]).append(text ? " TEXT" : " NUMERIC");
        }
        db.execSQL(sql.append(")").toString());
    }

    // -------- band records --------

    public long saveSportData(SportData d) {
        // The key is the day plus OFFSET, so a second record for the same day and offset replaces
        // the first and keeps its id; the result is the row id, or -1 on failure.
        return save(SPORT, values(SPORT_COLUMNS, d.getId(), d.getYear(), d.getMonth(), d.getDay(),
                d.getOffset(), d.getStepHigh(), d.getStepCount(), d.getStepLowOffset(), d.getCalory(),
                d.getDistance(), d.getDate()), DAY_TIME_KEY + "OFFSET=?",
                d.getYear(), d.getMonth(), d.getDay(), d.getOffset());
    }

    public List<SportData> loadAllSportData() {
        return query(SPORT, SPORT_COLUMNS, READ_SPORT, null, DAY_TIME_ORDER + "OFFSET");
    }

    // Records stored at or after the given date.
    public List<SportData> loadSportDataByDate(Date date) {
        // DATE holds milliseconds; the bound text of date.getTime() is compared as a number
        // because the column is NUMERIC.
        return query(SPORT, SPORT_COLUMNS, READ_SPORT, "DATE>=?", DAY_TIME_ORDER + "OFFSET", date.getTime());
    }

    public long saveSleepData(SleepData d) {
        // Keyed by day and MINUTES, like the heart rate and blood pressure tables.
        return save(SLEEP, values(SLEEP_COLUMNS, d.getId(), d.getYear(), d.getMonth(), d.getDay(),
                d.getMinutes(), d.getMode(), d.getDate()), DAY_TIME_KEY + "MINUTES=?",
                d.getYear(), d.getMonth(), d.getDay(), d.getMinutes());
    }

    public List<SleepData> loadAllSleepData() {
        return query(SLEEP, SLEEP_COLUMNS, READ_SLEEP, null, DAY_TIME_ORDER + "MINUTES");
    }

    public List<SleepData> loadSleepDataByDate(Date date) {
        return query(SLEEP, SLEEP_COLUMNS, READ_SLEEP, "DATE>=?", DAY_TIME_ORDER + "MINUTES", date.getTime());
    }

    public long saveHrpData(HrpData d) {
        // SAMPLE_STAMP takes the bean's stamp of the real sample; only the day and MINUTES decide
        // which row is replaced.
        return save(HRP, values(HRP_COLUMNS, d.getId(), d.getYear(), d.getMonth(), d.getDay(),
                d.getMinutes(), d.getValue(), d.getDateStampByRealSample(), d.getDate()),
                DAY_TIME_KEY + "MINUTES=?", d.getYear(), d.getMonth(), d.getDay(), d.getMinutes());
    }

    public List<HrpData> loadAllHrpData() {
        return query(HRP, HRP_COLUMNS, READ_HRP, null, DAY_TIME_ORDER + "MINUTES");
    }

    public List<HrpData> loadHrpDataByDate(Date date) {
        return query(HRP, HRP_COLUMNS, READ_HRP, "DATE>=?", DAY_TIME_ORDER + "MINUTES", date.getTime());
    }

    public long saveBpData(BpData d) {
        return save(BP, values(BP_COLUMNS, d.getId(), d.getYear(), d.getMonth(), d.getDay(),
                d.getMinutes(), d.getLowValue(), d.getHighValue(), d.getDateStampByRealSample(), d.getDate()),
                DAY_TIME_KEY + "MINUTES=?", d.getYear(), d.getMonth(), d.getDay(), d.getMinutes());
    }

    public List<BpData> loadAllBpData() {
        return query(BP, BP_COLUMNS, READ_BP, null, DAY_TIME_ORDER + "MINUTES");
    }

    public List<BpData> loadBpDataByDate(Date date) {
        return query(BP, BP_COLUMNS, READ_BP, "DATE>=?", DAY_TIME_ORDER + "MINUTES", date.getTime());
    }

    // -------- memorandum --------

    // One row per slot (numbering); returns the row id, -1 on failure.
    public long saveMemorandumData(MemorandumData d) {
        // No id is needed: when the bean's id is null, the key lookup finds the slot's row, and
        // saving slot 3 again overwrites the row of slot 3.
        return save(MEMORANDUM, values(MEMORANDUM_COLUMNS, d.getId(), d.getTimeStamp(), d.getNumbering(),
                d.getIsRemind(), d.getContent()), "NUMBERING=?", d.getNumbering());
    }

    public List<MemorandumData> loadAllMemorandumData() {
        // Sorted by slot number.
        return query(MEMORANDUM, MEMORANDUM_COLUMNS, READ_MEMORANDUM, null, "NUMBERING");
    }

    // -------- exercises --------

    // Returns the exercise id, -2 on failure. A second start of the same exercise code at the
    // same start time reuses its row.
    public long saveStartExerciseStatisticData(ExerciseStatisticData d) {
        // Without an id, the code plus the start time picks the row to reuse; with an id, that id
        // wins and the key is not looked up.
        long id = save(STATISTIC, statisticValues(d), "EXERCISE_CODE=? AND START_TIME=?",
                d.getExerciseCode(), d.getStartTime());
        // save's -1 becomes -2, so this method and saveEndExerciseStatisticData never return -1
        // and keep it apart from the -3 case.
        return id == -1 ? -2 : id;
    }

    // Updates the exercise with the data's id: returns the id, -3 when it is not stored, -2 on
    // failure.
    public long saveEndExerciseStatisticData(ExerciseStatisticData d) {
        // The null check comes first because the lookup takes a primitive long and would unbox the
        // id.
        if (d.getId() == null || loadExerciseStatisticDataById(d.getId()) == null) {
            return -3;
        }
        // No key is passed: the id already in the values makes the replace overwrite exactly that
        // row.
        long id = save(STATISTIC, statisticValues(d), null);
        return id == -1 ? -2 : id;
    }

    // Id of the latest exercise with this code, -1 when there is none.
    public long getExerciseStatisticDataIdByExerciseCode(int exerciseCode) {
        // Sorted by _id descending, so the first element has the highest id among the rows with
        // this code.
        List<ExerciseStatisticData> list = query(STATISTIC, STATISTIC_COLUMNS, READ_STATISTIC,
                "EXERCISE_CODE=?", ID + " DESC", exerciseCode);
        return list.isEmpty() ? -1 : list.get(0).getId();
    }

    public ExerciseStatisticData loadExerciseStatisticDataById(long id) {
        // Looks the row up by primary key; the list has at most one element.
        List<ExerciseStatisticData> list = query(STATISTIC, STATISTIC_COLUMNS, READ_STATISTIC, ID + "=?", null, id);
        return list.isEmpty() ? null : list.get(0);
    }

    // Exercises started in the given month (1..12), by start time.
    public List<ExerciseStatisticData> loadExerciseStatisticDataByDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields too, so the window starts at local midnight on the first
        // day.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Divided by 1000 because START_TIME is in seconds. Example: for month 12 the window runs
        // from the 1st of month 12 to the 1st of month 1 of the next year, since add rolls the
        // year over.
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, 1);
        long end = calendar.getTimeInMillis() / 1000;
        return query(STATISTIC, STATISTIC_COLUMNS, READ_STATISTIC, "START_TIME>=? AND START_TIME<?",
                "START_TIME", start, end);
    }

    public long saveExerciseSportInfoData(ExerciseSportInfoData d) {
        // Keyed by exercise id and time stamp; the bean's fields fill the columns in
        // SPORT_INFO_COLUMNS order.
        return save(SPORT_INFO, values(SPORT_INFO_COLUMNS, d.getId(), d.getExerciseId(), d.getTimeStamp(),
                d.getFlag(), d.getSteps(), d.getDistance(), d.getCalories(), d.getSpeed(), d.getDate()),
                EXERCISE_TIME_KEY, d.getExerciseId(), d.getTimeStamp());
    }

    public List<ExerciseSportInfoData> loadExerciseSportInfoDataByExerciseId(long exerciseId) {
        return query(SPORT_INFO, SPORT_INFO_COLUMNS, READ_SPORT_INFO, "EXERCISE_ID=?", "TIME_STAMP", exerciseId);
    }

    public long saveExerciseHrpData(ExerciseHrpData d) {
        return save(EXERCISE_HRP, values(EXERCISE_HRP_COLUMNS, d.getId(), d.getExerciseId(), d.getTimeStamp(),
                d.getFlag(), d.getHrpValue(), d.getDate()), EXERCISE_TIME_KEY, d.getExerciseId(), d.getTimeStamp());
    }

    public List<ExerciseHrpData> loadExerciseHrpDataByExerciseId(long exerciseId) {
        return query(EXERCISE_HRP, EXERCISE_HRP_COLUMNS, READ_EXERCISE_HRP, "EXERCISE_ID=?", "TIME_STAMP", exerciseId);
    }

    public long saveExercisePointData(ExercisePointData d) {
        return save(POINT, values(POINT_COLUMNS, d.getId(), d.getExerciseId(), d.getTimeStamp(),
                d.getLongitude(), d.getLatitude(), d.getAltitude(), d.getSpeed(), d.getSpecialPoint(),
                d.getDate()), EXERCISE_TIME_KEY, d.getExerciseId(), d.getTimeStamp());
    }

    public List<ExercisePointData> loadExercisePointDataByExerciseId(long exerciseId) {
        return query(POINT, POINT_COLUMNS, READ_POINT, "EXERCISE_ID=?", "TIME_STAMP", exerciseId);
    }

    /**
     * Shared by the start and end saves; it carries the id, so an end save replaces the row made
     * at start.
     */
    private static ContentValues statisticValues(ExerciseStatisticData d) {
        return values(STATISTIC_COLUMNS, d.getId(), d.getUserName(), d.getExerciseCode(), d.getExerciseType(),
                d.getExerciseSource(), d.getStartTime(), d.getEndTime(), d.getTotalDuration(),
                d.getTotalDistance(), d.getTotalCalories(), d.getTotalStep(), d.getMaxSpeed(),
                d.getAverSpeed(), d.getStride(), d.getMaxHrp(), d.getAverHrp(), d.getTotalClimb(),
                d.getObtainTime());
    }

    // -------- rows --------

    private static final RowReader<SportData> READ_SPORT = new RowReader<SportData>() {
        // Indexes follow SPORT_COLUMNS, with DATE at 10 read through date so that a NULL column
        // gives a null Date.
        public SportData read(Cursor c) {
            return new SportData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                    c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), date(c, 10));
        }
    };

    private static final RowReader<SleepData> READ_SLEEP = new RowReader<SleepData>() {
        public SleepData read(Cursor c) {
            return new SleepData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                    c.getInt(5), date(c, 6));
        }
    };

    private static final RowReader<HrpData> READ_HRP = new RowReader<HrpData>() {
        public HrpData read(Cursor c) {
            return new HrpData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                    c.getInt(5), c.getLong(6), date(c, 7));
        }
    };

    private static final RowReader<BpData> READ_BP = new RowReader<BpData>() {
        public BpData read(Cursor c) {
            return new BpData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                    c.getInt(5), c.getInt(6), c.getLong(7), date(c, 8));
        }
    };

    private static final RowReader<MemorandumData> READ_MEMORANDUM = new RowReader<MemorandumData>() {
        public MemorandumData read(Cursor c) {
            // IS_REMIND comes back as a boolean, true for any value other than 0, matching the 1
            // or 0 that values stores.
            return new MemorandumData(c.getLong(0), c.getLong(1), c.getInt(2), c.getInt(3) != 0, c.getString(4));
        }
    };

    private static final RowReader<ExerciseStatisticData> READ_STATISTIC = new RowReader<ExerciseStatisticData>() {
        public ExerciseStatisticData read(Cursor c) {
            // MAX_SPEED and AVER_SPEED are read as doubles, and OBTAIN_TIME goes through date as
            // milliseconds.
            return new ExerciseStatisticData(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3),
                    c.getInt(4), c.getLong(5), c.getLong(6), c.getInt(7), c.getInt(8), c.getInt(9),
                    c.getInt(10), c.getDouble(11), c.getDouble(12), c.getInt(13), c.getInt(14),
                    c.getInt(15), c.getInt(16), date(c, 17));
        }
    };

    private static final RowReader<ExerciseSportInfoData> READ_SPORT_INFO = new RowReader<ExerciseSportInfoData>() {
        public ExerciseSportInfoData read(Cursor c) {
            return new ExerciseSportInfoData(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3),
                    c.getInt(4), c.getInt(5), c.getInt(6), c.getDouble(7), date(c, 8));
        }
    };

    private static final RowReader<ExerciseHrpData> READ_EXERCISE_HRP = new RowReader<ExerciseHrpData>() {
        public ExerciseHrpData read(Cursor c) {
            return new ExerciseHrpData(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3), c.getInt(4), date(c, 5));
        }
    };

    private static final RowReader<ExercisePointData> READ_POINT = new RowReader<ExercisePointData>() {
        public ExercisePointData read(Cursor c) {
            // Longitude and latitude are read as doubles; altitude, speed and the special point
            // flag are read as ints.
            return new ExercisePointData(c.getLong(0), c.getLong(1), c.getLong(2), c.getDouble(3),
                    c.getDouble(4), c.getInt(5), c.getInt(6), c.getInt(7), date(c, 8));
        }
    };

    private static Date date(Cursor c, int index) {
        // Turns stored milliseconds back into a Date; a NULL column gives null rather than a Date
        // at zero.
        return c.isNull(index) ? null : new Date(c.getLong(index));
    }

    // Values in column order; a null id is left out so that SQLite assigns one.
    private static ContentValues values(String[] columns, Object... fields) {
        // fields must not outnumber columns, because each value is put under columns[i].
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.length; i++) {
            Object field = fields[i];
            if (field == null) {
                // A null at index 0 is the id and is left out; a null anywhere else is stored as
                // NULL.
                if (i > 0) values.putNull(columns[i]);
            } else if (field instanceof Date) {
                // A Date is stored as milliseconds, and a Boolean as 1 or 0.
                values.put(columns[i], ((Date) field).getTime());
            } else if (field instanceof Boolean) {
                values.put(columns[i], (Boolean) field ? 1 : 0);
            } else if (field instanceof Double) {
                values.put(columns[i], (Double) field);
            } else if (field instanceof Long) {
                values.put(columns[i], (Long) field);
            } else if (field instanceof String) {
                values.put(columns[i], (String) field);
            } else {
                // Any other Number, such as an Integer or Float, is stored as its int value, so
                // 2.9f becomes 2; a value of any other kind throws ClassCastException here.
                values.put(columns[i], ((Number) field).intValue());
            }
        }
        return values;
    }

    // Inserts the row, or replaces the row with the same id or, without an id, the one matching
    // keyWhere. Returns the row id, -1 on failure.
    private long save(String table, ContentValues values, String keyWhere, Object... keyArgs) {
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // The key lookup runs only when the values carry no id and a key is given; otherwise
            // the insert decides by id alone.
            if (!values.containsKey(ID) && keyWhere != null) {
                Cursor c = db.query(table, new String[]{ID}, keyWhere, args(keyArgs), null, null, null);
                try {
                    // The first matching row's id is copied in; with no match the insert makes a
                    // new row.
                    if (c.moveToFirst()) values.put(ID, c.getLong(0));
                } finally {
                    c.close();
                }
            }
            // With an id that is already stored, REPLACE deletes the old row and inserts the new
            // one under the same id, so a column missing from the values ends up NULL.
            long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (D) Log.d(TAG, "save " + table + ", id = " + id);
            return id;
        } catch (SQLException e) {
            Log.e(TAG, "save " + table + " failed: " + e.getMessage());
            // Only SQLException is caught; any other exception reaches the caller.
            return -1;
        }
    }

    private <T> List<T> query(String table, String[] columns, RowReader<T> reader, String where,
                              String orderBy, Object... whereArgs) {
        List<T> list = new ArrayList<>();
        // A null where selects every row; with no arguments, args gives an empty array.
        Cursor c = mHelper.getReadableDatabase().query(table, columns, where, args(whereArgs), null, null, orderBy);
        try {
            while (c.moveToNext()) {
                list.add(reader.read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each argument is bound as text, e.g. the Long 1500 becomes "1500", and a null
            // becomes "null".
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
