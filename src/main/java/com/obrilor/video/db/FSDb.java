package com.obrilor.video.db;

import android.content.Context;

/**
 * The app's database. getInstance hands out the one FSDbImpl; init must run before open.
 */
public abstract class FSDb {
    private static FSDb instance;

    public static synchronized FSDb getInstance() {
        if (instance == null) {
            instance = new FSDbImpl();
        }
        return instance;
    }

    public abstract void init(Context context);

    /**
     * Returns a DAO of the given kind over the database; callers cast it to that DAO class.
     */
    public abstract FSDao open(FSDao.Dao dao);

    public abstract void destroy();
}
