/*
 * Keeps one shared FinalDb in a static field, which stays null until createDb runs.
 */
package com.zaltavex.android.app.afinal;

import android.content.Context;

import net.tsz.afinal.FinalDb;

public class FinalDbHolder {
    public static FinalDb db;
    
    public static void createDb(Context context)
    {
    	db = FinalDb.create(context,true);
    }
}
