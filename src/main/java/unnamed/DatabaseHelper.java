/*
 * Opens the SQLite file sholat.db at schema version 1 through OrmLite and exposes a DAO for
 * UserLocation rows keyed by Long. The constructor builds the DAO straight away, and onCreate,
 * which runs when the database file is first created, creates the table if needed and builds the
 * DAO again.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.soltalor.waktusholat.model.UserLocation;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
    /**
     * The database file name passed to SQLiteOpenHelper.
     */
    private static final String DATABASE_NAME = "sholat.db";

    Context context;

    public Dao<UserLocation, Long> userLocationDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        try {
            userLocationDao = DaoManager.createDao(connectionSource, UserLocation.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists makes this step harmless when the table already exists.
            TableUtils.createTableIfNotExists(connectionSource, UserLocation.class);
            userLocationDao = DaoManager.createDao(connectionSource, UserLocation.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
