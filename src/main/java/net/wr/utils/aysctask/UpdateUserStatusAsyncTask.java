/*
 * Runs a user-status update in the local database on a background thread and returns nothing to
 * the caller.
 */
package net.wr.utils.aysctask;

import android.app.Activity;
import android.os.AsyncTask;

import net.wr.utils.SQLiteUtls;

public class UpdateUserStatusAsyncTask extends AsyncTask<String,Void,Void>{

    private Activity context;
    public UpdateUserStatusAsyncTask(Activity context){
        this.context = context;
    }
    @Override
    protected Void doInBackground(String... params) {
        // Callers must pass at least four strings, forwarded in order.
        SQLiteUtls.updateUserStatus(context, params[0], params[1], params[2], params[3]);
        return null;
    }
}
