package com.velvalix.myapp.db;

import android.content.Context;

/**
 * The search-history store that SearchActivity creates; the activity calls nothing on it.
 */
public class DbDao {

    public DbDao(Context context) {
    }
}
