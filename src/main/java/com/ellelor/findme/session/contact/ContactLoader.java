/*
 * Runs a contact source's loadContacts off the main thread in an AsyncTask and passes the result
 * to a single listener on the main thread. Only one task runs at a time: load returns early while
 * loadTask is set, and the task clears it once it finishes.
 */
package com.ellelor.findme.session.contact;

import android.os.AsyncTask;

import com.ellelor.findme.repo.data.BaseContactSource;
import com.ellelor.findme.session.model.BaseContactItem;

import java.util.List;

public class ContactLoader {

    private final BaseContactSource dataSource;
    private final OnContactLoadedListener listener;
    private LoadContactsTask loadTask;

    public interface OnContactLoadedListener {
        void onContactLoaded(List<BaseContactItem> items);
    }

    public ContactLoader(BaseContactSource dataSource, OnContactLoadedListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        this.loadTask = null;
    }

    private void notifyLoaded(List<BaseContactItem> items) {
        if( listener != null )
            listener.onContactLoaded(items);
    }

    public void load() {
        if ( loadTask != null)
            return;

        loadTask = new LoadContactsTask(dataSource);
        loadTask.execute();
    }

    private void clearTask() {
        loadTask = null;
    }

    private class LoadContactsTask extends AsyncTask<Void, List<BaseContactItem>, Void> {
        private final BaseContactSource dataSource;
        private boolean cancelled;

        public LoadContactsTask(BaseContactSource dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(List<BaseContactItem>... values) {
            if( cancelled )
                return;
            notifyLoaded(values[0]);
        }

        protected Void loadInBackground(Void... ps) {
            // The list is sent through publishProgress, so onProgressUpdate delivers it on the
            // main thread; doInBackground itself returns nothing.
            publishProgress(dataSource.loadContacts());
            return null;
        }

        protected void onLoadFinished(Void data) {
            // Clearing the task here, after the run, is what lets the next load call start a new
            // task.
            clearTask();
        }
    }
}
